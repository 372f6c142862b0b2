/*
 * Relays each event the bus delivers to the connect-mode fragment's updateEnabledState, and hands
 * any bus error to EventBusErrors along with this subscriber.
 */
package app.vpn.presenter;

import com.dradatro.app.anyvpn.ui.home.ConnectModeFragment;

import app.vpn.event.EventBus;
import app.vpn.event.EventBusErrors;

public final class ConnectModeConsumer
        implements EventBus.Subscriber {
    private final ConnectModeFragment fragment;

    public ConnectModeConsumer(ConnectModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable throwable) {
        EventBusErrors.onError(this, throwable);
    }

    @Override
    public final void accept(Object o) {
        fragment.updateEnabledState(o);
    }
}
