/*
 * Names the three kinds of account, each returning from toString a text equal to its constant
 * name.
 */
package hu.ralsaza.besttaxi.enums;

public enum AccountType {

    DRIVER("DRIVER"),
    PASSENGER("PASSENGER"),
    DEMO("DEMO");

    private final String text;

    AccountType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
