/*
 * Butter Knife binding that assigns the fragment's CardView ad container from the inflated view
 * and clears it on unbind.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wazirllc.canadavpnpro.R;

public class SmallNativeAdFragment_ViewBinding implements Unbinder {
  public SmallNativeAdFragment target;

  public SmallNativeAdFragment_ViewBinding(SmallNativeAdFragment target, View source) {
    this.target = target;

    target.adNativeContainer = Utils.findRequiredViewAsType(source, R.id.ad_native_container, "field 'adNativeContainer'", CardView.class);
  }

  @Override
  public void unbind() {
    SmallNativeAdFragment target = this.target;
    // Unbinding twice throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adNativeContainer = null;
  }
}
