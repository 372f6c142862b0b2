/*
 * In-process publish/subscribe keyed by event name. Listeners are kept in per-event copy-on-write
 * lists inside a concurrent map; post calls them one by one on its own thread. Each add returns a
 * Disposable that removes that listener, and removeCallbacks disposes one.
 */
package app.vpn.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

/** The app's event bus: listeners by event name, called on the posting thread. */
public final class EventBus {
    public static final EventBus instance = new EventBus();

    /** A listener that also hears the errors its accept throws. */
    public interface Subscriber extends Consumer<Object> {
        void onError(Throwable error);
    }

    /**
     * One list per event name, created on first subscribe and kept even after it empties.
     */
    private final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    public Disposable subscribe(String event, Subscriber subscriber) {
        return addEventListener(event, subscriber);
    }

    public Disposable addEventListener(String event, Consumer<Object> listener) {
        // computeIfAbsent on the concurrent map creates the list once, even when two threads
        // subscribe to a new event at the same time.
        List<Consumer<Object>> list = listeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>());
        list.add(listener);
        // Removes one occurrence of this listener from this event's list. A listener added twice
        // is called twice per post and needs both Disposables disposed.
        return Disposables.fromAction(() -> list.remove(listener));
    }

    public void removeCallbacks(Disposable subscription) {
        if (subscription != null) subscription.dispose();
    }

    public void post(String event, Object value) {
        List<Consumer<Object>> list = listeners.get(event);
        if (list == null) return;
        // Iterates a snapshot of the list. A listener removed during a post still receives that
        // post's value, and one added during it does not.
        for (Consumer<Object> listener : list) {
            try {
                listener.accept(value);
            } catch (Throwable e) {
                // A throwing listener does not stop the rest. Subscribers get the error in their
                // own onError; plain consumers are logged through EventBusErrors. An exception
                // thrown by onError itself leaves post.
                if (listener instanceof Subscriber) ((Subscriber) listener).onError(e);
                else EventBusErrors.onError(listener, e);
            }
        }
    }
}
