/*
 * Declares what a connect presenter adds to BasePresenter: toggling, server requests, state and
 * message reports from the VPN layer, and a connected query.
 */
package app.vpn.presenter;

import app.vpn.base.BasePresenter;
import app.vpn.model2.VpnServer;

public abstract class ConnectPresenterBase<V extends ConnectView>
        extends BasePresenter<V> {

    public abstract void onStateChanged(int state);

    public abstract void onRequest(VpnServer server);

    public abstract void onMessage(String message);

    public abstract boolean isConnected();

    public abstract void toggle();
}
