/*
 * Bus subscriber that forwards each delivered event, untyped, to the network speed fragment's
 * onVpnStateChanged, and routes delivery errors to EventBusErrors with itself as the source.
 */
package app.vpn.presenter;

import com.dradatro.app.anyvpn.ui.home.NetworkSpeedFragment;

import app.vpn.event.EventBus;
import app.vpn.event.EventBusErrors;

public final class NetworkSpeedConsumer
        implements EventBus.Subscriber {
    private final NetworkSpeedFragment fragment;

    public NetworkSpeedConsumer(NetworkSpeedFragment networkSpeedFragment) {
        this.fragment = networkSpeedFragment;
    }

    @Override
    public void onError(Throwable throwable) {
        EventBusErrors.onError(this, throwable);
    }

    @Override
    public final void accept(Object o) {
        fragment.onVpnStateChanged(o);
    }
}
