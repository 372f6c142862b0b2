package app.vpn.connection;

import app.vpn.ui.ServerListCallback;

public final class ConnectNotifier implements Runnable {
    private final VpnManager.ConnectCallback connectCallback;

    @Override
    public final void run() {
        VpnManager.ConnectCallback callback = this.connectCallback;
        if (callback != null) {
            ServerListCallback serverListCallback = (ServerListCallback) callback;
        }

    }

    public ConnectNotifier(VpnManager.ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }
}
