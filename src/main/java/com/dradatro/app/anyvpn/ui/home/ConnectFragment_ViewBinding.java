/*
 * ButterKnife binder for ConnectFragment. The constructor looks up the four annotated views in the
 * inflated layout, assigns them to the fragment's fields, and wires the server-region and
 * proxy-app layouts to onViewClicked. It keeps those two views so that unbind can detach their
 * listeners, then clears every field it set.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradatro.app.anyvpn.ui.views.ConnectButton;
import com.wazirllc.canadavpnpro.R;

public class ConnectFragment_ViewBinding implements Unbinder {
  public ConnectFragment target;

  public View serverRegionLayoutView;

  public View proxyAppLayoutView;

  public ConnectFragment_ViewBinding(final ConnectFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, so each of these views must
    // exist in fragment_connect.
    target.connectButton = Utils.findRequiredViewAsType(source, R.id.connectButton, "field 'connectButton'", ConnectButton.class);
    view = Utils.findRequiredView(source, R.id.server_region_layout, "field 'serverRegionLayout' and method 'onViewClicked'");
    target.serverRegionLayout = Utils.castView(view, R.id.server_region_layout, "field 'serverRegionLayout'", LinearLayout.class);
    serverRegionLayoutView = view;
    // DebouncingOnClickListener drops repeated taps that arrive before the first one is handled,
    // so one quick double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.proxy_app_layout, "field 'proxyAppLayout' and method 'onViewClicked'");
    target.proxyAppLayout = Utils.castView(view, R.id.proxy_app_layout, "field 'proxyAppLayout'", LinearLayout.class);
    proxyAppLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivCountryFlag = Utils.findRequiredViewAsType(source, R.id.iv_country_flag, "field 'ivCountryFlag'", ImageView.class);
  }

  @Override
  public void unbind() {
    ConnectFragment target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectButton = null;
    target.serverRegionLayout = null;
    target.proxyAppLayout = null;
    target.ivCountryFlag = null;

    // Removing the listeners stops these views from holding the fragment after it is unbound.
    serverRegionLayoutView.setOnClickListener(null);
    serverRegionLayoutView = null;
    proxyAppLayoutView.setOnClickListener(null);
    proxyAppLayoutView = null;
  }
}
