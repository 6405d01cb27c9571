/*
 * Callback for a list picker, with the chosen value, its number and a request code, or
 * cancellation.
 */
package hu.ralsaza.besttaxi.interfaces;

public interface IListPickerDialogListener {
    void onListItemSelected(String value, int number, Integer requestCode);
    void onListPickerCancelled();
}
