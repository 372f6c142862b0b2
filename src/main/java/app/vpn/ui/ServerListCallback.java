/*
 * Holds the splash activity for the VpnManager.ConnectCallback used while the server config is
 * fetched.
 */
package app.vpn.ui;

import com.dradatro.app.anyvpn.ui.SplashActivity;

import app.vpn.connection.VpnManager;

/**
 * The splash screen's callback for the server config fetch.
 */
public final class ServerListCallback implements VpnManager.ConnectCallback {
    public final SplashActivity activity;

    public ServerListCallback(SplashActivity activity) {
        this.activity = activity;
    }
}
