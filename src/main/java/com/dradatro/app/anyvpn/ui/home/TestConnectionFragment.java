/*
 * Runs a reachability check when asked. Tapping the button area or the title hides the button
 * text, shows a spinner and sends an HTTP GET to a fixed public URL. The reply is observed on the
 * main thread. The title then shows either the elapsed milliseconds through a format resource or
 * an error text, and in both cases the button text returns and the spinner hides. The other view
 * callbacks forward to ConnectViews, and onReady does nothing.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.wazirllc.canadavpnpro.R;

import app.vpn.base.BaseMvpFragment;
import app.vpn.base.BasePresenter;
import app.vpn.model.UserInfo;
import app.vpn.util.HttpClient;
import app.vpn.presenter.ConnectPresenterBase;
import app.vpn.presenter.TestConnectionView;
import app.vpn.presenter.ConnectViews;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TestConnectionFragment extends BaseMvpFragment implements TestConnectionView {
    @BindView(R.id.iv_check_icon)
    public ImageView ivCheckIcon;
    @BindView(R.id.tv_check_btn)
    public TextView tvCheckBtn;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.btn_layout)
    public FrameLayout btnLayout;
    @BindView(R.id.tv_check_title)
    public TextView tvCheckTitle;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test_connection;
    }

    @OnClick({R.id.btn_layout, R.id.tv_check_title})
    public void onViewClicked(View view) {
        // Both bound ids take the same path, so tapping the title starts a test just as the button
        // does.
        switch (view.getId()) {
            case R.id.btn_layout:
            case R.id.tv_check_title:
                // The hidden label and visible progress bar mark a test in flight until one of the
                // two callbacks restores them.
                tvCheckBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // startTime is taken before the request is sent and read later in the success
                // lambda.
                long startTime = System.currentTimeMillis();
                // The response content is never read; only the time of its arrival matters.
                HttpClient.get("https://www.google.com", null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // The elapsed time from the tap to the reply. For example, a reply
                            // after 230 ms shows 230.
                            long usedTime = System.currentTimeMillis() - startTime;
                            // connection_test_available takes the elapsed milliseconds as its
                            // single argument.
                            String formatedTime = String.format(getString(R.string.connection_test_available), usedTime);
                            tvCheckTitle.setText(formatedTime);
                            tvCheckBtn.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }, e -> {
                            // getString throws when the fragment is no longer attached; the empty
                            // catch keeps a late failure callback from crashing.
                            try {
                                String errorMsg = String.format(getString(R.string.connection_test_error), "fail to connect www.google.com");
                                tvCheckTitle.setText(errorMsg);
                                tvCheckBtn.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } catch (Exception e2) {
                            }
                        });
                break;
        }
    }

    @Override
    public ConnectPresenterBase getPresenter() {
        // Returns null unless the MVP presenter is a ConnectPresenterBase.
        BasePresenter p = super.getMvpPresenter();
        if (p instanceof ConnectPresenterBase) {
            return (ConnectPresenterBase) p;
        }
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter<>();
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
    public void onConfigLoaded(UserInfo userInfo) {
        ConnectViews.showConfig(this, userInfo);
    }

    @Override
    public void showMessage(String download, String upload) {
        ConnectViews.showText(this, download, upload);
    }

    @Override
    public void onReady() {

    }
}
