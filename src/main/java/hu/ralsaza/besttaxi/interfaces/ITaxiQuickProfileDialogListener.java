/*
 * Declares no methods, so implementing it adds no callback obligations.
 */
package hu.ralsaza.besttaxi.interfaces;

public interface ITaxiQuickProfileDialogListener {
}
