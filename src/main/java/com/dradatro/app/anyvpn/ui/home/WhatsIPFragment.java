/*
 * Shows the country of the device's current public IP. onReady subscribes to "ip_info" and
 * "vpn_state" events and starts a lookup through CommonUtils.requestIpInfo. Results reach
 * showLocation, which maps the country code to a name through NodeManager and writes it into the
 * title. A vpn_state value of 0 or 1 triggers a new lookup, and tapping the info area opens
 * LocationActivity. Both subscriptions are disposed in onDestroyView.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dradatro.app.anyvpn.ui.location.LocationActivity;
import com.wazirllc.canadavpnpro.R;

import app.vpn.base.BaseMvpFragment;
import app.vpn.base.BasePresenter;
import app.vpn.connection.NodeManager;
import app.vpn.connection.VpnManager;
import app.vpn.model.IpInfo;
import app.vpn.model.UserInfo;
import app.vpn.model2.CommonUtils;
import app.vpn.presenter.ConnectViewWithInfo;
import app.vpn.presenter.ConnectViews;
import app.vpn.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;


public class WhatsIPFragment extends BaseMvpFragment implements ConnectViewWithInfo {
    @BindView(R.id.tv_location_btn)
    public TextView tvLocationBtn;
    @BindView(R.id.tv_location_title)
    public TextView tvLocationTitle;
    @BindView(R.id.ipInfoLayout)
    public RelativeLayout ipInfoLayout;

    public Disposable ipInfoSubscription;
    public Disposable vpnStateSubscription;

    public BasePresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_whats_ip;
    }

    @OnClick(R.id.ipInfoLayout)
    public void onViewClicked() {
        Context context = getContext();
        context.startActivity(new Intent(context, LocationActivity.class));
    }

    @Override
    public void onDestroyView() {

        // Both EventBus subscriptions made in onReady are released so events stop reaching a
        // fragment whose views are gone.
        EventBus.instance.removeCallbacks(vpnStateSubscription);
        EventBus.instance.removeCallbacks(ipInfoSubscription);

        super.onDestroyView();
    }

    @Override
    public void onReady() {
        ipInfoSubscription = EventBus.instance.addEventListener("ip_info", this::onIpInfoObject);
        vpnStateSubscription = EventBus.instance.addEventListener("vpn_state", this::onVpnStateObject);
        fetchIpInfo(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public BasePresenter createPresenter() {
        presenter = new BasePresenter<>();
        return presenter;
    }

    @Override
    public void showLocation(IpInfo ipInfo) {
        // Returns early when detached, because getString needs an attached fragment.
        if (isDetached()) {
            return;
        }
        // A null ipInfo, which the failure path of fetchIpInfo passes, leaves the title unchanged.
        if (ipInfo != null) {
            final String countryCode = ipInfo.country;
            String countryName = NodeManager.instance.countryNames.get(countryCode);
            // A country code with no known name (null or empty) also leaves the title as it was.
            if (!TextUtils.isEmpty(countryName)) {
                String locationTitle = String.format(getString(R.string.local_location), countryName);
                tvLocationTitle.setText(locationTitle);
            }
        }
    }

    /**
     * The view to update is a parameter; every caller here passes this fragment.
     */
    public void fetchIpInfo(ConnectViewWithInfo currentView) {
        CommonUtils.requestIpInfo().observeOn(AndroidSchedulers.mainThread()).subscribe(ipInfo -> {
            String country = ipInfo.country;
            // The code is lower-cased so the check below ignores case; a null country throws here,
            // and RxJava routes that to the error handler, which shows null.
            country = country.toLowerCase();
            // contains matches the text anywhere in the code, not only an exact code; on a match
            // VpnManager's permitted flag is set to false before the location is shown.
            if (country.contains("cn")) {
                VpnManager.INSTANCE.setPermitted(false);
            }
            currentView.showLocation(ipInfo);
        }, e -> {
            if (e != null) {
                e.printStackTrace();
            }
            // On failure showLocation(null) leaves the title as it is, and any exception from that
            // call is swallowed.
            try {
                currentView.showLocation(null);
            } catch (Exception e2) {
            }
        });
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

    public void onIpInfoObject(Object msg) {
        showLocation((IpInfo) msg);
    }

    public void onVpnStateObject(Object msg) {
        // The payload must be an Integer, or the cast throws.
        int state = (int) msg;
        // Only states 0 and 1 start a new lookup; other values are ignored.
        if (state == 1 || state == 0) {
            fetchIpInfo(this);
        }
    }

}
