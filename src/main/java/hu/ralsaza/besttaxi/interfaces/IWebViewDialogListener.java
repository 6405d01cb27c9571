/*
 * Callback invoked when a web view dialog is dismissed.
 */
package hu.ralsaza.besttaxi.interfaces;

public interface IWebViewDialogListener {
    void onWebViewDialogDismissed();
}
