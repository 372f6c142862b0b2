/*
 * Contract for a VPN engine: it is bound to a Context and a presenter callback, connects and
 * disconnects, reports its state, and receives forwarded activity results.
 */
package app.vpn.control;

import android.content.Context;
import android.content.Intent;

import app.vpn.presenter.ConnectPresenterBase;

public interface VpnController {

    void prepare();
    void connect();
    void disconnect();

    boolean isConnected();
    int getStatus();

    void setCallback(ConnectPresenterBase callback);

    void attach(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
