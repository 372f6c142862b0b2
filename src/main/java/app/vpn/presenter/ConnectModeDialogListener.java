/*
 * Answers a confirm/cancel dialog: confirming flips the connection through the fragment's
 * presenter, and both choices dismiss the dialog.
 */
package app.vpn.presenter;

import com.dradatro.app.anyvpn.ui.dialog.SingleRoundDialog;
import com.dradatro.app.anyvpn.ui.home.ConnectModeFragment.ToggleHandler;

import app.vpn.dialog.DialogHelper;

public class ConnectModeDialogListener
        implements DialogHelper.ConfirmListener {
    public final ToggleHandler handler;
    public final SingleRoundDialog dialog;

    public ConnectModeDialogListener(ToggleHandler handler, SingleRoundDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // The presenter is reached through the handler's fragment, so the toggle acts on whichever
        // presenter that fragment holds at confirm time.
        handler.fragment.getPresenter().toggle();
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
