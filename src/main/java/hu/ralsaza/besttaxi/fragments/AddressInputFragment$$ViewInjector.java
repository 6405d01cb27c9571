/*
 * Binds the four validated edit fields of AddressInputFragment to their views by id, and clears
 * them again. inject looks each view up in the given source through the finder's findRequiredView,
 * so all four ids must exist in the layout. reset sets all four fields to null, so the fragment no
 * longer holds the views.
 */
package hu.ralsaza.besttaxi.fragments;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.widgets.ValidatedEditText;

/** Finds views for {@link hu.ralsaza.besttaxi.fragments.AddressInputFragment}. */
public class AddressInputFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, AddressInputFragment target, Object source) {
    target.nameEditText = (ValidatedEditText) finder.findRequiredView(source, R.id.name, "field 'nameEditText'");
    target.postalCodeEditText = (ValidatedEditText) finder.findRequiredView(source, R.id.postalCode, "field 'postalCodeEditText'");
    target.cityEditText = (ValidatedEditText) finder.findRequiredView(source, R.id.city, "field 'cityEditText'");
    target.addressEditText = (ValidatedEditText) finder.findRequiredView(source, R.id.address, "field 'addressEditText'");
  }

  public static void reset(AddressInputFragment target) {
    target.nameEditText = null;
    target.postalCodeEditText = null;
    target.cityEditText = null;
    target.addressEditText = null;
  }
}
