/*
 * Binds each view field of TaxiRouteFragment to the widget with the matching id in an inflated
 * layout, and clears those fields again. inject asks the ButterKnife Finder to look up every id in
 * the given source, casts the result to the field's widget type and stores it on the target. reset
 * nulls the same set of fields. The fragment's fields stay null until inject has run, so inject
 * must come before any code that touches them, and after reset they must not be used until the
 * next inject.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

public class TaxiRouteFragment$$ViewInjector {
  /**
   * The source is the inflated root view the fragment passes in, and the Finder resolves ids
   * against it. Lookups run in field order. The first id that is absent ends the binding with an
   * error naming the quoted field, so any fields after it stay unset.
   */
  public static void inject(ButterKnife.Finder finder, final hu.ralsaza.besttaxi.fragments.taxi.TaxiRouteFragment target, Object source) {
    // The list is held as PullToRefreshListView, so the fragment can attach refresh listeners and
    // call onRefreshComplete on it.
    target.waitingRouteListView = (PullToRefreshListView) finder.findRequiredView(source, R.id.taxiWaitingRouteListView, "field 'waitingRouteListView'");
    target.taxiPickLinearLayout = (LinearLayout) finder.findRequiredView(source, R.id.taxiPickLinearLayout, "field 'taxiPickLinearLayout'");
    target.taxiNotActivatedLayout = (LinearLayout) finder.findRequiredView(source, R.id.taxiNotActivatedLayout, "field 'taxiNotActivatedLayout'");
    target.activationStepProfilePicText = (TextView) finder.findRequiredView(source, R.id.activationStepProfilePicText, "field 'activationStepProfilePicText'");
    target.activationStepCarPicText = (TextView) finder.findRequiredView(source, R.id.activationStepCarPicText, "field 'activationStepCarPicText'");
    target.activationStepPermitPicText = (TextView) finder.findRequiredView(source, R.id.activationStepPermitPicText, "field 'activationStepPermitPicText'");
    target.taxiRejectButton = (LinearLayout) finder.findRequiredView(source, R.id.taxiPickRejectButton, "field 'taxiRejectButton'");
    target.taxiActivationRefresh = (LinearLayout) finder.findRequiredView(source, R.id.taxiActivationRefresh, "field 'taxiActivationRefresh'");
    target.taxiMeetButton = (LinearLayout) finder.findRequiredView(source, R.id.taxiPickMeetButton, "field 'taxiMeetButton'");
    target.pickedUserTextView = (TextView) finder.findRequiredView(source, R.id.taxiPickUserNameTextView, "field 'pickedUserTextView'");
    target.pickedUserRankCountTextView = (TextView) finder.findRequiredView(source, R.id.taxiPickUserRanktTextView, "field 'pickedUserRankCountTextView'");
    // The cast must match the widget declared in the layout. A plain RatingBar in the XML would
    // fail this cast at bind time.
    target.pickedUserRateNumber = (SizeableRatingBar) finder.findRequiredView(source, R.id.taxiPickUserRankRatebar, "field 'pickedUserRateNumber'");
    target.pickedUserPhoneButton = (LinearLayout) finder.findRequiredView(source, R.id.taxiPickPhoneButton, "field 'pickedUserPhoneButton'");
    target.pickedPhoneTextView = (TextView) finder.findRequiredView(source, R.id.taxiPickPhoneTextView, "field 'pickedPhoneTextView'");
    target.pickedUserIamHereButton = (LinearLayout) finder.findRequiredView(source, R.id.taxiPickImHereButton, "field 'pickedUserIamHereButton'");
    target.pickedUserCommentTextView = (TextView) finder.findRequiredView(source, R.id.taxiPickCommentTextView, "field 'pickedUserCommentTextView'");
    target.userProfileImageView = (ImageView) finder.findRequiredView(source, R.id.taxiPickUserImageView, "field 'userProfileImageView'");
    target.taxiWorkLayout = (LinearLayout) finder.findRequiredView(source, R.id.taxiWorkLayout, "field 'taxiWorkLayout'");
    target.taxiWorkButton = (LinearLayout) finder.findRequiredView(source, R.id.taxiWorkButton, "field 'taxiWorkButton'");
    target.taxiSuspendConfirmButton = (LinearLayout) finder.findRequiredView(source, R.id.taxiSuspendConfirmButton, "field 'taxiSuspendConfirmButton'");
    target.taxiPickUserRoutetTextView = (TextView) finder.findRequiredView(source, R.id.taxiPickUserRoutetTextView, "field 'taxiPickUserRoutetTextView'");
    target.taxiPickUserRouteEndTextView = (TextView) finder.findRequiredView(source, R.id.taxiPickUserRouteEndTextView, "field 'taxiPickUserRouteEndTextView'");
    target.taxiRouteSuspendedLinearLayout = (LinearLayout) finder.findRequiredView(source, R.id.taxiRouteSuspendedLinearLayout, "field 'taxiRouteSuspendedLinearLayout'");
  }

  /**
   * Nulls every field that inject set, in the same order. After this the fragment must not touch
   * its views until they are injected again.
   */
  public static void reset(hu.ralsaza.besttaxi.fragments.taxi.TaxiRouteFragment target) {
    target.waitingRouteListView = null;
    target.taxiPickLinearLayout = null;
    target.taxiNotActivatedLayout = null;
    target.activationStepProfilePicText = null;
    target.activationStepCarPicText = null;
    target.activationStepPermitPicText = null;
    target.taxiRejectButton = null;
    target.taxiActivationRefresh = null;
    target.taxiMeetButton = null;
    target.pickedUserTextView = null;
    target.pickedUserRankCountTextView = null;
    target.pickedUserRateNumber = null;
    target.pickedUserPhoneButton = null;
    target.pickedPhoneTextView = null;
    target.pickedUserIamHereButton = null;
    target.pickedUserCommentTextView = null;
    target.userProfileImageView = null;
    target.taxiWorkLayout = null;
    target.taxiWorkButton = null;
    target.taxiSuspendConfirmButton = null;
    target.taxiPickUserRoutetTextView = null;
    target.taxiPickUserRouteEndTextView = null;
    target.taxiRouteSuspendedLinearLayout = null;
  }
}
