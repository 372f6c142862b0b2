/*
 * Groups static methods that each take a ConnectView together with a state, a UserInfo, or a title
 * and message.
 */
package app.vpn.presenter;

import app.vpn.model.UserInfo;

public final class ConnectViews {
    public static void showView(ConnectView connectView) {
    }

    public static void showState(ConnectView connectView, int state) {
    }

    public static void showConfig(ConnectView connectView, UserInfo userInfo) {
    }

    public static void showText(ConnectView connectView, String title, String message) {
    }
}
