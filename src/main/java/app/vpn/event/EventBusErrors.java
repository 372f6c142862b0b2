/*
 * Error sink for EventBus listeners: it logs under the tag "EventBus" with the listener's class
 * name and the stack trace.
 */
package app.vpn.event;

import android.util.Log;

/** Where EventBus listeners report the errors they hear. */
public final class EventBusErrors {
    private EventBusErrors() {
    }

    public static void onError(Object subscriber, Throwable error) {
        Log.e("EventBus", "listener " + subscriber.getClass().getName() + " failed", error);
    }
}
