/*
 * Butter Knife binding for NetworkSpeedFragment: the constructor looks up both speed TextViews in
 * the inflated view and stores them in the fragment's fields, and unbind clears them again.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wazirllc.canadavpnpro.R;

public class NetworkSpeedFragment_ViewBinding implements Unbinder {
    public NetworkSpeedFragment target;

    public NetworkSpeedFragment_ViewBinding(NetworkSpeedFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or has another type, so a layout
        // without these views fails at bind time.
        target.tvSpeedUpload = Utils.findRequiredViewAsType(source, R.id.tvSpeedUpload, "field 'tvSpeedUpload'", TextView.class);
        target.tvSpeedDownload = Utils.findRequiredViewAsType(source, R.id.tvSpeedDownload, "field 'tvSpeedDownload'", TextView.class);
    }

    @Override
    public void unbind() {
        NetworkSpeedFragment target = this.target;
        // A second unbind fails fast, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSpeedUpload = null;
        target.tvSpeedDownload = null;
    }
}
