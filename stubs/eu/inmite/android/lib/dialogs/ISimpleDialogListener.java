/*
 * Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs): the listener that gets the
 * button presses of a SimpleDialogFragment.
 */
package eu.inmite.android.lib.dialogs;

/**
 * Implemented by the target fragment or the activity that shows a SimpleDialogFragment; each call
 * carries the dialog's request code.
 */
public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
