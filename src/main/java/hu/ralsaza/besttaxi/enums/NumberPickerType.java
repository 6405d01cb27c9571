/*
 * PASSANGER_NUMBER and CAR_YEAR are two plain constants without fields or methods.
 */
package hu.ralsaza.besttaxi.enums;

public enum NumberPickerType {
    PASSANGER_NUMBER,
    CAR_YEAR;
}
