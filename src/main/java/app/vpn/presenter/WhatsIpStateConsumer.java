/*
 * Event bus subscriber that forwards VPN state events to WhatsIPFragment.onVpnStateObject. post
 * catches a throw from that handler and passes it to onError, which logs it under this class's
 * name.
 */
package app.vpn.presenter;

import com.dradatro.app.anyvpn.ui.home.WhatsIPFragment;

import app.vpn.event.EventBus;
import app.vpn.event.EventBusErrors;

/**
 * Event bus subscriber that hands each event to the fragment's onVpnStateObject; errors go to
 * EventBusErrors.
 */
public final class WhatsIpStateConsumer
        implements EventBus.Subscriber {
    private final WhatsIPFragment fragment;

    public WhatsIpStateConsumer(WhatsIPFragment whatsIPFragment) {
        this.fragment = whatsIPFragment;
    }

    @Override
    public void onError(Throwable throwable) {
        EventBusErrors.onError(this, throwable);
    }

    @Override
    public final void accept(Object o) {
        // The fragment is held strongly until the subscription is disposed, so it must be removed
        // from the bus when the fragment goes away.
        fragment.onVpnStateObject(o);
    }
}
