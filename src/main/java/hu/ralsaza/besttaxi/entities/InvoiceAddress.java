/*
 * Holds the name and address lines for an invoice, with Lombok-generated accessors, and compares
 * two addresses field by field.
 */
package hu.ralsaza.besttaxi.entities;

import lombok.Data;

/**
 * Számlára szánt mezők.
 */
@Data
public class InvoiceAddress {
    private String name;
    private String zip;
    private String city;
    private String address;

    public boolean isSame(InvoiceAddress address) {
        // A null argument gives false; a field matches when both sides are null or both strings
        // are equal.
        return (address != null)
                && (this.name == null ? address.name == null : name.equals(address.name))
                && (this.zip == null ? address.zip == null : zip.equals(address.zip))
                && (this.city == null ? address.city == null : city.equals(address.city))
                && (this.address == null ? address.address == null : this.address.equals(address.address));
    }
}
