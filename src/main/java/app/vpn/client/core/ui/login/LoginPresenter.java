/*
 * Login presenter whose constructor, attach and handleEvent bodies are empty, so calls to them
 * change nothing.
 */
package app.vpn.client.core.ui.login;

import android.app.Activity;

import app.vpn.model.ProductInfo;
import app.vpn.base.BasePresenter;

public class LoginPresenter extends BasePresenter {

  public LoginPresenter(Activity activity) {
  }

  public void attach() {
  }

  public void handleEvent(ProductInfo productInfo) {
  }
}
