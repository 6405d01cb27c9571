package hu.ralsaza.besttaxi.enums;

/**
 * How a route order picks its taxi: the closest one, the best ranked one, or one chosen by the
 * user from a list.
 */
public enum OrderType {
    CLOSEST("CLOSEST"),
    BEST("BEST"),
    LIST("LIST");

    /**
     * Each text equals its constant name; it is what Route.orderType carries to the server.
     */
    private final String text;

    OrderType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
