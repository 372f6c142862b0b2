/*
 * Event bus subscriber that turns bus events into calls on MainActivity.onSignupEvent. post
 * catches a throw from that handler and passes it to onError, which logs it under this class's
 * name.
 */
package app.vpn.presenter;

import com.dradatro.app.anyvpn.ui.home.MainActivity;

import app.vpn.event.EventBus;
import app.vpn.event.EventBusErrors;

/**
 * Event bus subscriber that hands each event to MainActivity.onSignupEvent; errors go to
 * EventBusErrors.
 */
public final class MainActivitySignupConsumer
        implements EventBus.Subscriber {
    private final MainActivity activity;

    public MainActivitySignupConsumer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable throwable) {
        EventBusErrors.onError(this, throwable);
    }

    @Override
    public final void accept(Object o) {
        // Final and stateless, so every event reaches the activity as is, on the thread that
        // posted it.
        activity.onSignupEvent(o);
    }
}
