/*
 * Butter Knife binder for FeedbackActivity: the constructor fills its four view fields from source
 * by ID, and unbind clears them.
 */
package com.dradatro.app.anyvpn.ui.feedback;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wazirllc.canadavpnpro.R;

public final class FeedbackActivity_ViewBinding implements Unbinder {
    public FeedbackActivity target;

    /**
     * Each lookup throws if the view is missing or of the wrong type; the feedback field must be
     * an AppCompatEditText.
     */
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        this.target = target;
        target.feedInfoTxt = Utils.findRequiredViewAsType(source, R.id.feedInfo_txt, "field 'feedInfoTxt'", AppCompatEditText.class);
        target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
        target.fdCanecle = Utils.findRequiredViewAsType(source, R.id.fd_canecle, "field 'fdCanecle'", Button.class);
        target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        // target is nulled on the first call, so a repeated unbind throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.feedInfoTxt = null;
        target.submit = null;
        target.fdCanecle = null;
        target.email = null;
    }
}
