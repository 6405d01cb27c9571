package hu.ralsaza.besttaxi.adapters;

/**
 * An item SpinnerAdapter can show: the text of its spinner row.
 */
public interface SpinnerElement {

    String getSpinnerText();
}
