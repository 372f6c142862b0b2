/*
 * Base presenter that keeps the current view and a CompositeDisposable for subscriptions. detach
 * drops both together, and onVisibilityChanged is a no-op hook for subclasses.
 */
package app.vpn.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the attached view and the subscriptions that end with it.
 */
public class BasePresenter<V> {
    public V view;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public void attach(V view) {
        this.view = view;
    }

    /**
     * CompositeDisposable.clear disposes the current subscriptions but leaves the container
     * usable, so the presenter can be attached again later.
     */
    public void detach() {
        view = null;
        disposables.clear();
    }

    public void onVisibilityChanged(boolean visible) {
    }
}
