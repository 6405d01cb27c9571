/*
 * Callback that receives a picked number and which picker supplied it.
 */
package hu.ralsaza.besttaxi.interfaces;

public interface INumberPickerDialogListener {
    void onNumberPicked(int number, int pickerId);
}
