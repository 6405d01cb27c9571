/*
 * Callback that receives the email entered in a forgotten-password request.
 */
package hu.ralsaza.besttaxi.interfaces;

public interface IForgottenPasswordDialogListener {
    void onForgottenPasswordRequested(String email);
}
