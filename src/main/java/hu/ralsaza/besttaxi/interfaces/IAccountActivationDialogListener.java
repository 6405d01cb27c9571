/*
 * Callback for an activation dialog: either a numeric code is entered or the dialog is cancelled.
 */
package hu.ralsaza.besttaxi.interfaces;

public interface IAccountActivationDialogListener {
    void onActivationCodeEntered(int activationCode);
    void onActivationDialogCancelled();
}
