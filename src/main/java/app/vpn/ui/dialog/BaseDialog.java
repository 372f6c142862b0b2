/*
 * Base dialog that binds its views with ButterKnife and then calls initView. listener is a public
 * field that callers set to get the confirm and cancel clicks.
 */
package app.vpn.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import app.vpn.client.core.ui.dialog.DialogListener;

import butterknife.ButterKnife;

/**
 * Dialog that binds its views and calls initView when it is first shown; listener gets the
 * confirm and cancel clicks.
 */
public class BaseDialog extends Dialog {
    public DialogListener.Callback listener;

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dialog.onCreate runs on the first show, after subclasses may have called setContentView,
        // so binding here finds their views.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Empty hook. It runs after binding, so overrides can use the bound fields.
     */
    public void initView() {
    }
}
