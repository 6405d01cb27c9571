/*
 * Binds and clears the view fields of TaxiRankActivity: inject looks up eight ids in the source
 * through the Finder and casts each view to its field's type, and reset sets the same eight fields
 * back to null.
 */
package hu.ralsaza.besttaxi.activities.taxi;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

public class TaxiRankActivity$$ViewInjector {
  /**
   * findRequiredView throws when an id is not found, and the quoted field name appears in the
   * message; a view of a different type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final TaxiRankActivity target, Object source) {
    target.profileImageView = (ImageView) finder.findRequiredView(source, R.id.userImageImageView, "field 'profileImageView'");
    target.rankDateTextView = (TextView) finder.findRequiredView(source, R.id.userNameTextView, "field 'rankDateTextView'");
    target.userNameTextView = (TextView) finder.findRequiredView(source, R.id.userProfSuccessOrderCount, "field 'userNameTextView'");
    target.routeStartTextView = (TextView) finder.findRequiredView(source, R.id.userProfNotAppearedCount, "field 'routeStartTextView'");
    target.routeEndTextView = (TextView) finder.findRequiredView(source, R.id.userProfCancelledCount, "field 'routeEndTextView'");
    target.userRateBar = (SizeableRatingBar) finder.findRequiredView(source, R.id.taxiUserRankRateBar, "field 'userRateBar'");
    target.taxiRateButton = (LinearLayout) finder.findRequiredView(source, R.id.taxiRankButton, "field 'taxiRateButton'");
    target.taxiRankCommentEditText = (EditText) finder.findRequiredView(source, R.id.taxiRankComment, "field 'taxiRankCommentEditText'");
  }

  /**
   * Drops the activity's references to its views; inject must run again before the fields are
   * used.
   */
  public static void reset(TaxiRankActivity target) {
    target.profileImageView = null;
    target.rankDateTextView = null;
    target.userNameTextView = null;
    target.routeStartTextView = null;
    target.routeEndTextView = null;
    target.userRateBar = null;
    target.taxiRateButton = null;
    target.taxiRankCommentEditText = null;
  }
}
