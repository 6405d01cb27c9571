/*
 * Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs): the listener that is told
 * when a SimpleDialogFragment is cancelled.
 */
package eu.inmite.android.lib.dialogs;

/**
 * Implemented by the target fragment or the activity that shows a SimpleDialogFragment; called with
 * the dialog's request code when the dialog is cancelled (back key or touch outside).
 */
public interface ISimpleDialogCancelListener {

    void onCancelled(int requestCode);
}
