package app.vpn.dialog;

import app.vpn.client.core.ui.dialog.DialogListener;

/**
 * Holds the dialog listener's second name.
 */
public final class DialogHelper {

    /**
     * The same listener as DialogListener.Callback.
     */
    public interface ConfirmListener extends DialogListener.Callback {
    }
}
