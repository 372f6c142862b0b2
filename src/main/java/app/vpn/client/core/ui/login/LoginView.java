/*
 * Login view contract adding nothing beyond what SpeedCallback declares.
 */
package app.vpn.client.core.ui.login;

import app.vpn.base.SpeedCallback;

public interface LoginView extends SpeedCallback {}
