/*
 * Shows a dialog with one title and cancel and OK buttons, whose clicks go to the listener
 * inherited from BaseDialog. The constructor turns the title resource into a string and sets the
 * layout. initView writes that string into the bound title view and wires both buttons to this
 * class's onClick.
 */
package com.dradatro.app.anyvpn.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.wazirllc.canadavpnpro.R;

import app.vpn.ui.dialog.BaseDialog;

public class SingleRoundDialog extends BaseDialog implements View.OnClickListener {

    @BindView(R.id.tv_dialog_title)
    public TextView tvDialogTitle;
    @BindView(R.id.action_cancel_btn)
    public TextView actionCancelBtn;
    @BindView(R.id.action_ok_btn)
    public TextView actionOkBtn;

    public String title;

    /**
     * The title is resolved through the given activity. setCancelable(true) lets the back key
     * dismiss the dialog.
     */
    public SingleRoundDialog(Activity activity, int titleRes) {
        super(activity, R.style.dialog_untran);
        final String title = activity.getString(titleRes);
        setCancelable(true);
        setContentView(R.layout.base_single_title_dialog_layout);
        this.title = title;
    }

    /**
     * Builds and shows the dialog in one call and returns it so the caller keeps a reference.
     */
    public static SingleRoundDialog showDialog(Activity ctx, int titleRes) {
        final SingleRoundDialog dialog = new SingleRoundDialog(ctx, titleRes);
        dialog.show();
        return dialog;
    }

    @Override
    public void initView() {
        super.initView();
        // If filling the views or attaching listeners throws, the dialog is dismissed rather than
        // left showing without working buttons.
        try {
            tvDialogTitle.setText(title);
            actionCancelBtn.setOnClickListener(this);
            actionOkBtn.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click does nothing. Neither branch dismisses the dialog here.
        switch (v.getId()) {
            case R.id.action_cancel_btn:
                if (listener != null) listener.onCancel();
                break;
            case R.id.action_ok_btn:
                if (listener != null) listener.onConfirm();
        }
    }
}
