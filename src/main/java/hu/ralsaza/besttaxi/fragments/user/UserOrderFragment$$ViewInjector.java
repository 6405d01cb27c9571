/*
 * Binds the fragment's view fields to views in an inflated layout and clears them again. inject
 * looks up each view by its resource id through ButterKnife's Finder and casts it to the widget
 * type of the field it fills. reset sets the same sixteen fields back to null. inject must run
 * after the layout exists and before any of these fields is read, and reset only once the views
 * are no longer used.
 */
package hu.ralsaza.besttaxi.fragments.user;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.widgets.IconedButton;

public class UserOrderFragment$$ViewInjector {
  /**
   * source is the root the views are searched in; UserOrderFragment passes its own inflated
   * layout. The third argument of findRequiredView names the field, so the error raised for a
   * required view that is absent says which field could not be bound.
   */
  public static void inject(ButterKnife.Finder finder, final UserOrderFragment target, Object source) {
    target.orderFromWhereCityEditText = (EditText) finder.findRequiredView(source, R.id.orderFromWhereCityEditText, "field 'orderFromWhereCityEditText'");
    target.orderFromWhereStreetEditText = (EditText) finder.findRequiredView(source, R.id.orderFromWhereStreetEditText, "field 'orderFromWhereStreetEditText'");
    target.orderFromWhereHouseNrEditText = (EditText) finder.findRequiredView(source, R.id.orderFromWhereHouseNrEditText, "field 'orderFromWhereHouseNrEditText'");
    // Several field names differ from their ids: this button comes from
    // orderFromWhereLoadAddressButton, the save button from orderFromWhereAddressSaveButton,
    // orderMyLocationButton from mapMylocationButton and slideUpLayout from sliding_layout, so
    // renaming an id in the layout must be matched here.
    target.orderFromWhereLoadButton = (IconedButton) finder.findRequiredView(source, R.id.orderFromWhereLoadAddressButton, "field 'orderFromWhereLoadButton'");
    target.orderFromWhereSaveButton = (IconedButton) finder.findRequiredView(source, R.id.orderFromWhereAddressSaveButton, "field 'orderFromWhereSaveButton'");
    target.orderOrderButton = (LinearLayout) finder.findRequiredView(source, R.id.orderOrderButton, "field 'orderOrderButton'");
    target.orderFromWhereDistrictSpinner = (Spinner) finder.findRequiredView(source, R.id.orderFromWhereDistrictSpinner, "field 'orderFromWhereDistrictSpinner'");
    target.orderMyLocationButton = (Button) finder.findRequiredView(source, R.id.mapMylocationButton, "field 'orderMyLocationButton'");
    target.slideUpLayout = (SlidingUpPanelLayout) finder.findRequiredView(source, R.id.sliding_layout, "field 'slideUpLayout'");
    target.orderCurrentRouteTextView = (TextView) finder.findRequiredView(source, R.id.orderCurrentRouteTextView, "field 'orderCurrentRouteTextView'");
    target.orderDragLinLayout = (LinearLayout) finder.findRequiredView(source, R.id.orderDragLinLayout, "field 'orderDragLinLayout'");
    target.orderPassNrRadioGroup = (RadioGroup) finder.findRequiredView(source, R.id.orderPassNrRadioGroup, "field 'orderPassNrRadioGroup'");
    target.slideMainContent = (LinearLayout) finder.findRequiredView(source, R.id.slideMainContent, "field 'slideMainContent'");
    target.slideUpImageView = (ImageView) finder.findRequiredView(source, R.id.slide_up_imageView, "field 'slideUpImageView'");
    target.positionSearchLinearLayout = (LinearLayout) finder.findRequiredView(source, R.id.positionSearchLinearLayout, "field 'positionSearchLinearLayout'");
    target.orderCommentEditText = (EditText) finder.findRequiredView(source, R.id.orderCommentEditText, "field 'orderCommentEditText'");
  }

  /**
   * Clears exactly the sixteen fields that inject sets, so the fragment keeps no reference to a
   * view hierarchy it no longer shows; any field added to inject needs a matching line here.
   */
  public static void reset(UserOrderFragment target) {
    target.orderFromWhereCityEditText = null;
    target.orderFromWhereStreetEditText = null;
    target.orderFromWhereHouseNrEditText = null;
    target.orderFromWhereLoadButton = null;
    target.orderFromWhereSaveButton = null;
    target.orderOrderButton = null;
    target.orderFromWhereDistrictSpinner = null;
    target.orderMyLocationButton = null;
    target.slideUpLayout = null;
    target.orderCurrentRouteTextView = null;
    target.orderDragLinLayout = null;
    target.orderPassNrRadioGroup = null;
    target.slideMainContent = null;
    target.slideUpImageView = null;
    target.positionSearchLinearLayout = null;
    target.orderCommentEditText = null;
  }
}
