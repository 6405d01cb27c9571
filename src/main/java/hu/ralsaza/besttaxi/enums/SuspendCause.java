/*
 * Three suspension causes, NOT_THERE, STORNOED and DRIVER_SUSPENDED, each printing its stored
 * text, identical to the constant name.
 */
package hu.ralsaza.besttaxi.enums;

public enum SuspendCause {

    NOT_THERE("NOT_THERE"),
    STORNOED("STORNOED"),
    DRIVER_SUSPENDED("DRIVER_SUSPENDED");

    private final String text;

    SuspendCause(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
