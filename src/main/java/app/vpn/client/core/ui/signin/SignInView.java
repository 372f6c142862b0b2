/*
 * View contract for sign-in: it toggles progress and receives a status code.
 */
package app.vpn.client.core.ui.signin;

import app.vpn.base.SpeedCallback;

public interface SignInView extends SpeedCallback {
    void showProgress(boolean show);

    void showResult(int status);
}
