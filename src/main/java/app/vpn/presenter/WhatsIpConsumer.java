/*
 * Bus subscriber that passes each delivered object to the IP fragment's onIpInfoObject, and sends
 * delivery errors to EventBusErrors with itself as source.
 */
package app.vpn.presenter;

import com.dradatro.app.anyvpn.ui.home.WhatsIPFragment;

import app.vpn.event.EventBus;
import app.vpn.event.EventBusErrors;

public final class WhatsIpConsumer
        implements EventBus.Subscriber {
    private final WhatsIPFragment fragment;

    public WhatsIpConsumer(WhatsIPFragment whatsIPFragment) {
        this.fragment = whatsIPFragment;
    }

    @Override
    public void onError(Throwable throwable) {
        EventBusErrors.onError(this, throwable);
    }

    @Override
    public final void accept(Object info) {
        fragment.onIpInfoObject(info);
    }
}
