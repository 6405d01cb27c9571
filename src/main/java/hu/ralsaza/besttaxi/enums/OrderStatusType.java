/*
 * Seven order states, each storing a text identical to its constant name, which toString returns,
 * so WAITING prints as "WAITING".
 */
package hu.ralsaza.besttaxi.enums;

public enum OrderStatusType {

    WAITING("WAITING"),
    ACCEPTED("ACCEPTED"),
    ONGOING("ONGOING"),
    RANKABLE("RANKABLE"),
    ENDED("ENDED"),
    FUTURE("FUTURE"),
    SUSPENDED("SUSPENDED");

    private final String text;

    OrderStatusType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
