/*
 * A host that decides how to start a Route, which itself knows how to start its screen.
 */
package app.router.api.nav.core;

/**
 * Takes over starting a route when one is set on ActivityRouter.
 */
public interface RouterHost {

    void route(Route route);

    interface Route {
        void start();
    }
}
