/*
 * Butter Knife binding for WhatsIPFragment. It assigns the two text views and the info layout, and
 * sets a debouncing click listener on the layout that calls onViewClicked with no arguments.
 * unbind clears the fields and the listener, and throws if called twice.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wazirllc.canadavpnpro.R;

public class WhatsIPFragment_ViewBinding implements Unbinder {
  public WhatsIPFragment target;

  /**
   * Kept so unbind can remove the click listener set on this view.
   */
  public View ipInfoLayoutView;

  public WhatsIPFragment_ViewBinding(final WhatsIPFragment target, View source) {
    this.target = target;

    target.tvLocationBtn = Utils.findRequiredViewAsType(source, R.id.tv_location_btn, "field 'tvLocationBtn'", TextView.class);
    target.tvLocationTitle = Utils.findRequiredViewAsType(source, R.id.tv_location_title, "field 'tvLocationTitle'", TextView.class);

    // The layout is looked up once and reused for both the field and the click listener.
    View view = Utils.findRequiredView(source, R.id.ipInfoLayout, "field 'ipInfoLayout' and method 'onViewClicked'");
    target.ipInfoLayout = Utils.castView(view, R.id.ipInfoLayout, "field 'ipInfoLayout'", RelativeLayout.class);
    ipInfoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onViewClicked takes no view, so the clicked view p0 is not passed on.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    WhatsIPFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLocationBtn = null;
    target.tvLocationTitle = null;
    target.ipInfoLayout = null;

    // Removing the listener keeps later taps from reaching the unbound fragment.
    ipInfoLayoutView.setOnClickListener(null);
    ipInfoLayoutView = null;
  }
}
