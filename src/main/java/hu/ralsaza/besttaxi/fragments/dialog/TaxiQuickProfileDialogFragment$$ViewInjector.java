/*
 * Binds the twelve views of the taxi quick-profile layout to the matching fields of
 * TaxiQuickProfileDialogFragment, and clears them again. inject looks up each id through the
 * ButterKnife Finder on the given source and casts the result to the field's type; the fragment's
 * build method calls it with the freshly inflated dialog view. reset nulls the same twelve fields,
 * so the fragment no longer holds those views.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;

public class TaxiQuickProfileDialogFragment$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the quoted field when the id is absent from the
   * source, so the layout must contain every id listed here; a view of another class at an id
   * fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, TaxiQuickProfileDialogFragment target, Object source) {
    target.taxiProfileImageView = (android.widget.ImageView) finder.findRequiredView(source, R.id.taxiUserProfileImageView, "field 'taxiProfileImageView'");
    target.taxiCarImageView = (android.widget.ImageView) finder.findRequiredView(source, R.id.taxiUserCarImageView, "field 'taxiCarImageView'");
    target.taxiuserNameTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.taxiUserNameTextView, "field 'taxiuserNameTextView'");
    target.taxiuserEmailTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.taxiUserEmailTextView, "field 'taxiuserEmailTextView'");
    target.taxiCarTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.taxiUserCarTextView, "field 'taxiCarTextView'");
    target.taxiCarLpnTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.taxiUserLPNTextView, "field 'taxiCarLpnTextView'");
    target.taxiUserCarYearTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.taxiUserCarYearTextView, "field 'taxiUserCarYearTextView'");
    target.taxiUserRanktTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.taxiUserRankTextView, "field 'taxiUserRanktTextView'");
    // The layout must declare the custom SizeableRatingBar at this id, not a plain RatingBar, or
    // the cast throws.
    target.taxiUserRatingBar = (hu.ralsaza.besttaxi.widgets.SizeableRatingBar) finder.findRequiredView(source, R.id.taxiUserRatingBar, "field 'taxiUserRatingBar'");
    target.taxiPhoneButton = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.taxiPhoneCallButton, "field 'taxiPhoneButton'");
    target.taxiPhoneTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.taxiPhoneTextView, "field 'taxiPhoneTextView'");
    target.closeButton = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.userCloseButton, "field 'closeButton'");
  }

  /**
   * Sets each field that inject fills back to null; inject must run again before the fragment
   * touches any of these views.
   */
  public static void reset(TaxiQuickProfileDialogFragment target) {
    target.taxiProfileImageView = null;
    target.taxiCarImageView = null;
    target.taxiuserNameTextView = null;
    target.taxiuserEmailTextView = null;
    target.taxiCarTextView = null;
    target.taxiCarLpnTextView = null;
    target.taxiUserCarYearTextView = null;
    target.taxiUserRanktTextView = null;
    target.taxiUserRatingBar = null;
    target.taxiPhoneButton = null;
    target.taxiPhoneTextView = null;
    target.closeButton = null;
  }
}
