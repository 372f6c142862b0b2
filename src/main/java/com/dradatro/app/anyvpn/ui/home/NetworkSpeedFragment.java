/*
 * Shows live upload and download rates for the VPN tunnel. The fragment makes itself
 * TrafficMonitor's single byte-count listener while the state value is 0, and calls
 * TrafficMonitor.onStop when it is 1. It picks the starting state in onReady from the presenter's
 * connection flag, then follows each "vpn_state" event from EventBus. Byte counts arrive through
 * updateByteCount, are formatted as per-interval amounts and are posted to the UI thread through
 * showMessage. The EventBus subscription made in onReady is released in onDestroyView.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.content.res.Resources;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.blinkt.openvpn.core.OpenVPNService;
import com.blinkt.openvpn.core.VpnStatus;
import com.wazirllc.canadavpnpro.R;

import app.vpn.base.BaseMvpFragment;
import app.vpn.base.BasePresenter;
import app.vpn.connection.TrafficMonitor;
import app.vpn.model.UserInfo;
import app.vpn.presenter.ConnectPresenterBase;
import app.vpn.presenter.NetworkSpeedView;
import app.vpn.presenter.ConnectViews;
import app.vpn.event.EventBus;

import io.reactivex.disposables.Disposable;

public class NetworkSpeedFragment extends BaseMvpFragment<NetworkSpeedView, BasePresenter<NetworkSpeedView>> implements NetworkSpeedView, VpnStatus.ByteCountListener {
    @BindView(R.id.tvSpeedUpload)
    public TextView tvSpeedUpload;
    @BindView(R.id.tvSpeedDownload)
    public TextView tvSpeedDownload;
    public Disposable vpnStateSubscription;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_network_speed;
    }

    @Override
    public ConnectPresenterBase getPresenter() {
        // Narrows the MVP presenter to ConnectPresenterBase; any other presenter type yields null.
        BasePresenter p = super.getMvpPresenter();
        if (p instanceof ConnectPresenterBase) {
            return (ConnectPresenterBase) p;
        }
        return null;
    }

    @Override
    public BasePresenter<NetworkSpeedView> createPresenter() {
        return new BasePresenter<>();
    }

    @Override
    public void showMessage(String download, String upload) {
        // Skips the update once the fragment is detached, because this also runs from a Runnable
        // posted earlier from updateByteCount.
        if (isDetached()) {
            return;
        }
        tvSpeedUpload.setText("↑" + upload);
        tvSpeedDownload.setText("↓" + download);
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
    public void onReady() {
        // A connected presenter maps to state 1, which stops the monitor; otherwise state 0
        // registers this fragment, using the same codes that arrive on "vpn_state".
        if (getPresenter().isConnected()) {
            updateStatusListener(1);
        } else {
            updateStatusListener(0);
        }
        // Later state changes arrive as boxed Integers on the "vpn_state" channel; the returned
        // Disposable is kept so onDestroyView can remove the listener.
        vpnStateSubscription = EventBus.instance.addEventListener("vpn_state", this::onVpnStateChanged);
    }

    @Override
    public void onDestroyView() {
        // the listener added in onReady ends with the view it updates
        EventBus.instance.removeCallbacks(vpnStateSubscription);
        super.onDestroyView();
    }

    @Override
    public void updateByteCount(final long in, final long out, long diffIn, long diffOut) {
        try {
            if (isDetached()) {
                return;
            }
            // diffIn and diffOut are formatted, not the totals in and out, so each label shows
            // only what moved since the previous callback.
            Resources res = getResources();
            // speed_info is a format string with one argument, filled below with the
            // human-readable size of each delta.
            final String bpsString = getString(R.string.speed_info);
            final String downloadSpeed = String.format(bpsString, OpenVPNService.humanReadableByteCount(diffIn, true, res));
            final String uploadSpeed = String.format(bpsString, OpenVPNService.humanReadableByteCount(diffOut, true, res));
            // Byte counts can arrive off the main thread; posting through the TextView runs
            // showMessage on the UI thread.
            tvSpeedDownload.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(downloadSpeed, uploadSpeed);
                }
            });
        } catch (Exception e) {
            // Any failure here, such as getResources on a fragment no longer attached, clears
            // every TrafficMonitor listener, so no further byte counts reach this fragment.
            TrafficMonitor.instance.listeners.clear();
        }
    }

    public void onVpnStateChanged(Object value) {
        // Unboxes the event payload; a payload that is not an Integer throws ClassCastException.
        updateStatusListener((Integer) value);
    }

    /**
     * Value 1 stops the traffic monitor, value 0 makes this fragment its listener, and any other
     * value changes nothing.
     */
    public final void updateStatusListener(int value) {
        if (value == 1) {
            Log.w("VPN22", "remove");
            TrafficMonitor.instance.onStop();
        } else if (value == 0) {
            Log.w("VPN22", "add");
            // keep this fragment as the only traffic listener
            TrafficMonitor monitor = TrafficMonitor.instance;
            // Clearing before adding also prevents duplicate registrations when state 0 is
            // reported more than once.
            monitor.listeners.clear();
            monitor.listeners.add(this);
        }
    }
}
