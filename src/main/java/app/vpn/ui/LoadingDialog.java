/*
 * Modal progress spinner with a ProgressBar built in code instead of a layout, shown in the
 * dialog_untran style.
 */
package app.vpn.ui;

import android.app.Activity;
import android.widget.ProgressBar;

import com.wazirllc.canadavpnpro.R;

import app.vpn.ui.dialog.BaseDialog;

/**
 * A spinner shown while a request runs; it cannot be cancelled by the user.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Activity activity) {
        super(activity, R.style.dialog_untran);
        // Neither the back button nor a touch outside closes it, so code must dismiss it when the
        // request ends.
        setCancelable(false);
        setContentView(new ProgressBar(activity));
    }
}
