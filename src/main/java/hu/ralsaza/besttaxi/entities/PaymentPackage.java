/*
 * Describes a purchasable credit package with net and gross price and currency, marked for Gson,
 * and shows its name as both its string form and its spinner label.
 */
package hu.ralsaza.besttaxi.entities;

import com.google.gson.annotations.Expose;

import hu.ralsaza.besttaxi.adapters.SpinnerElement;

import lombok.Data;

/**
 * Fizetési csomagok.
 */
@Data
public class PaymentPackage implements SpinnerElement {

    @Expose
    private Long id;
    @Expose
    private Integer credit;
    @Expose
    private Integer price;
    @Expose
    private Integer grossPrice;
    @Expose
    private String name;
    @Expose
    private String currency;

    /**
     * Üres konstruktor.
     */
    public PaymentPackage() {
    }

    /**
     * Paraméterezés.
     *
     * @param credit
     *            kredit
     * @param price
     *            nettó díj
     */
    public PaymentPackage(Integer credit, Integer price) {
        // Only credit and net price are set here, so the name, and with it the displayed text,
        // stays null until it is set.
        setCredit(credit);
        setPrice(price);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public String getSpinnerText() {
        return getName();
    }
}
