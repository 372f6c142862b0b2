/*
 * ButterKnife binder that assigns ConnectModeFragment's connectModeView from the layout and clears
 * it again on unbind; no click listeners are involved, so no views are kept.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradatro.app.anyvpn.ui.views.ConnectModeView;
import com.wazirllc.canadavpnpro.R;

public class ConnectModeFragment_ViewBinding implements Unbinder {
  public ConnectModeFragment target;

  public ConnectModeFragment_ViewBinding(ConnectModeFragment target, View source) {
    this.target = target;

    target.connectModeView = Utils.findRequiredViewAsType(source, R.id.connectModeView, "field 'connectModeView'", ConnectModeView.class);
  }

  @Override
  public void unbind() {
    ConnectModeFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectModeView = null;
  }
}
