package app.vpn.client.core.ui.login;

import app.vpn.client.core.ui.base.SpeedCallback;

/**
 * View for login; it adds nothing beyond SpeedCallback.
 */
public interface LoginView extends SpeedCallback {}
