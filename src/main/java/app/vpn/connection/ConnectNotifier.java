/*
 * Holds a connect callback inside a Runnable so it can be posted to the main handler.
 */
package app.vpn.connection;

public final class ConnectNotifier implements Runnable {
    private final VpnManager.ConnectCallback connectCallback;

    @Override
    public final void run() {
    }

    public ConnectNotifier(VpnManager.ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }
}
