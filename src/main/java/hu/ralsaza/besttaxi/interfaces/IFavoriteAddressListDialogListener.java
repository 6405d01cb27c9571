/*
 * Callback that receives the favourite address picked from a list dialog.
 */
package hu.ralsaza.besttaxi.interfaces;

import hu.ralsaza.besttaxi.entities.FavoriteAddress;

public interface IFavoriteAddressListDialogListener {
    void onFavoriteAddressSelected(FavoriteAddress favoriteAddressItem);
}
