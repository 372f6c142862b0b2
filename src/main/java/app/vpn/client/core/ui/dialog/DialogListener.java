/*
 * Namespace for the app's dialog listener types. BaseDialog.listener holds a Callback.
 */
package app.vpn.client.core.ui.dialog;

/**
 * Listeners of the app's confirm dialogs.
 */
public interface DialogListener {

    /**
     * The dialog's OK and cancel buttons; DialogHelper.ConfirmListener is the same listener.
     */
    interface Callback {
        void onConfirm();

        void onCancel();
    }
}
