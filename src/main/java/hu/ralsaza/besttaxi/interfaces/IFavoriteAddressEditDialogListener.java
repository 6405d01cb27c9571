/*
 * Callback that receives a favourite address when an edit dialog saves it.
 */
package hu.ralsaza.besttaxi.interfaces;

import hu.ralsaza.besttaxi.entities.FavoriteAddress;

public interface IFavoriteAddressEditDialogListener {
    void onFavoriteAddressSave(FavoriteAddress address);
}
