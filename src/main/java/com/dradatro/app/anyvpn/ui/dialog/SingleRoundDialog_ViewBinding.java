/*
 * Butter Knife binder for SingleRoundDialog. The constructor looks up the three views by ID in
 * source and assigns them to the dialog's public fields. unbind sets those fields back to null,
 * once.
 */
package com.dradatro.app.anyvpn.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wazirllc.canadavpnpro.R;

public class SingleRoundDialog_ViewBinding implements Unbinder {

    public SingleRoundDialog target;

    /**
     * findRequiredViewAsType throws when an ID is absent or the view has another type, and the
     * quoted text names the field in that error.
     */
    public SingleRoundDialog_ViewBinding(SingleRoundDialog target, View source) {
        this.target = target;
        target.tvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'tvDialogTitle'", TextView.class);
        target.actionCancelBtn = Utils.findRequiredViewAsType(source, R.id.action_cancel_btn, "field 'actionCancelBtn'", TextView.class);
        target.actionOkBtn = Utils.findRequiredViewAsType(source, R.id.action_ok_btn, "field 'actionOkBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        SingleRoundDialog target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvDialogTitle = null;
        target.actionCancelBtn = null;
        target.actionOkBtn = null;
    }
}
