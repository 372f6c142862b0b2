/*
 * Process-wide holder reached through instance. Both fields are public and mutable, and stay null
 * until callers set them.
 */
package app.router.api.nav.core;

/**
 * Holds the optional router host and the pending route.
 */
public final class ActivityRouter {
    public static final ActivityRouter instance = new ActivityRouter();

    public RouterHost host;
    public RouterHost.Route route;

    /**
     * Replaces any route already pending, so only the latest one is kept.
     */
    public void setRoute(RouterHost.Route route) {
        this.route = route;
    }
}
