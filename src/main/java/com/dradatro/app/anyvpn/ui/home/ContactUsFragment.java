/*
 * Feedback screen whose one button opens an email with a fixed subject and a body ending in
 * HttpClient's device information. It inflates fragment_feedback, does no setup in onReady, and
 * passes the connection callbacks to ConnectViews like the other home fragments.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.wazirllc.canadavpnpro.R;

import app.vpn.model.UserInfo;
import app.vpn.presenter.ConnectPresenterBase;
import app.vpn.presenter.ConnectViews;
import app.vpn.client.core.ui.connect.ContactUsView;
import app.vpn.base.BaseMvpFragment;
import app.vpn.base.BasePresenter;
import app.vpn.util.HttpClient;

public class ContactUsFragment extends BaseMvpFragment<ContactUsView, ConnectPresenterBase<ContactUsView>>
        implements ContactUsView {
    @BindView(R.id.tv_feedback_btn)
    public TextView tvFeedbackBtn;

    @OnClick({R.id.tv_feedback_btn})
    public void onViewClicked() {

        // The blank lines at the start of the body leave room above the prompt and device details
        // for the user's own text.
        HttpClient.sendEmail("feedback@vpn-app.example", "Feedback",
                "\n\n\nYou can send the problems or suggestions to us.\n" + HttpClient.getDeviceInfo());
    }

    /**
     * Returns null when the bound presenter is not a ConnectPresenterBase.
     */
    @Override
    public ConnectPresenterBase getPresenter() {
        BasePresenter presenter = super.getMvpPresenter();
        if (presenter instanceof ConnectPresenterBase) {
            return (ConnectPresenterBase) presenter;
        }
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onDisconnected() {
        ConnectViews.showView(this);
    }

    @Override
    public void onStateChanged(int state) {
        ConnectViews.showState(this, state);
    }

    @Override
    public void onConfigLoaded(UserInfo info) {
        ConnectViews.showConfig(this, info);
    }

    @Override
    public void showMessage(String notice, String content) {
        ConnectViews.showText(this, notice, content);
    }
}
