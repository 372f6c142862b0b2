/*
 * Base for presenters that sign in with a platform code, a token and an openId.
 */
package app.vpn.client.core.ui.signin;

import app.vpn.base.BasePresenter;

public abstract class SignInPresenter<V extends SignInView> extends BasePresenter<V> {

  public abstract void login(int platform, String token, String openId);
}
