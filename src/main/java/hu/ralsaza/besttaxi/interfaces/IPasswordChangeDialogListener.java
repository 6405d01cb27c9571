/*
 * Adds a password-changed callback, carrying the dialog's request code, to the simple-dialog
 * listener it extends.
 */
package hu.ralsaza.besttaxi.interfaces;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public interface IPasswordChangeDialogListener extends ISimpleDialogListener {
    void onPasswordChanged(String newPassword, int currentDialogRequestCode);
}
