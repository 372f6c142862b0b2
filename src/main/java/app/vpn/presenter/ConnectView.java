/*
 * Callbacks the connect presenter uses to show state, disconnection, loaded config and messages,
 * on top of speed updates.
 */
package app.vpn.presenter;

import app.vpn.base.SpeedCallback;
import app.vpn.model.UserInfo;

public interface ConnectView
        extends SpeedCallback {

    void onDisconnected();

    void onStateChanged(int state);

    void onConfigLoaded(UserInfo info);

    void showMessage(String title, String message);
}
