/*
 * Fragment that hosts the connect-mode selector and enables or disables it from the VPN state.
 * onReady attaches a mode listener and subscribes a ConnectModeConsumer to the "vpn_state"
 * EventBus channel, the channel MainActivity posts each state to. onDestroyView removes that
 * subscription. updateEnabledState reads the posted Object as an int and switches all modes on for
 * states 0 and 1 and off for 2 and 3.
 */
package com.dradatro.app.anyvpn.ui.home;

import butterknife.BindView;

import com.dradatro.app.anyvpn.ui.views.ConnectModeView;
import com.wazirllc.canadavpnpro.R;

import app.vpn.model.UserInfo;
import app.vpn.presenter.ConnectModeConsumer;
import app.vpn.client.core.ui.connect.ConnectModeViewBase;
import app.vpn.presenter.ConnectPresenterBase;
import app.vpn.presenter.ConnectViews;
import app.vpn.base.BaseMvpFragment;
import app.vpn.base.BasePresenter;
import app.vpn.event.EventBus;

import io.reactivex.disposables.Disposable;

public class ConnectModeFragment extends BaseMvpFragment<ConnectModeViewBase, ConnectPresenterBase<ConnectModeViewBase>>
        implements ConnectModeViewBase {
    @BindView(R.id.connectModeView)
    public ConnectModeView connectModeView;
    /**
     * Set in onReady and handed back to EventBus in onDestroyView, so it is only valid between
     * those two calls.
     */
    public Disposable vpnStateSubscription;

    /**
     * Carries this fragment to ConnectModeDialogListener, which toggles through its presenter.
     */
    public static final class ToggleHandler {
        public final ConnectModeFragment fragment;

        public ToggleHandler(ConnectModeFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_connect_mode;
    }

    @Override
    public void onReady() {
        // The listener is an anonymous instance with no members of its own.
        connectModeView.setOnModeSelection(new ConnectModeView.OnModeSelectionListener() {});
        vpnStateSubscription = EventBus.instance.subscribe("vpn_state", new ConnectModeConsumer(this));
    }

    @Override
    public void onDestroyView() {
        // the subscription made in onReady ends with the view it updates
        EventBus.instance.removeCallbacks(vpnStateSubscription);
        super.onDestroyView();
    }

    // mode selection is locked while the VPN is in state 2 or 3
    public void updateEnabledState(Object object) {
        // The payload must be an Integer; MainActivity posts an int state, which is boxed. A state
        // outside 0 to 3 falls through the switch and leaves the views as they are.
        int state = ((Integer) object).intValue();
        switch (state) {
        case 0:
        case 1:
            connectModeView.setAllEnable(true);
            break;
        case 2:
        case 3:
            connectModeView.setAllEnable(false);
            break;
        }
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
