/*
 * Callback that receives an address together with the name to save it under.
 */
package hu.ralsaza.besttaxi.interfaces;

import hu.ralsaza.besttaxi.entities.Address;

public interface IFavoriteAddressSaveDialogListener {
    void onFavoriteAddressSave(Address address, String name);
}
