/*
 * CASH and CARD payment kinds, whose toString returns a stored text equal to the constant name.
 */
package hu.ralsaza.besttaxi.enums;

public enum RoutePaymentType {
    CASH("CASH"),
    CARD("CARD");

    private final String text;

    RoutePaymentType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
