/*
 * Binds the profile fragment's widget fields to views in an inflated layout, and clears them
 * again. inject looks up each view by its layout id on source through ButterKnife.Finder, casts
 * it, and stores it in the matching fragment field. reset sets the same fields back to null.
 * TaxiProfileFragment calls ButterKnife.inject after inflating its layout and ButterKnife.reset in
 * onDestroy, and both calls reach these methods. The two lists must therefore name the same
 * twenty-one fields.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

public class TaxiProfileFragment$$ViewInjector
{
  /**
   * Must run after the layout holding every id below is inflated. findRequiredView fails when an
   * id is absent from source, and the quoted text names the field in that failure. Each cast must
   * match the widget type declared in the layout, or a ClassCastException follows.
   */
  public static void inject(ButterKnife.Finder finder, TaxiProfileFragment fragment, Object source)
  {
    // Ids and field names do not always match. The image view comes from taxiProfImageButton and
    // the rank text from taxiProfRanktTextView, so a renamed layout id must be copied here exactly
    // as it stands.
    fragment.taxiProfImageView = ((ImageView)finder.findRequiredView(source, R.id.taxiProfImageButton, "field 'taxiProfImageView'"));
    fragment.taxiProfRankTextView = ((TextView)finder.findRequiredView(source, R.id.taxiProfRanktTextView, "field 'taxiProfRankTextView'"));
    // The layout must declare this id as the custom SizeableRatingBar for the cast to hold.
    fragment.taxiProfRankRateBar = ((SizeableRatingBar)finder.findRequiredView(source, R.id.taxiProfRankRatebar, "field 'taxiProfRankRateBar'"));
    fragment.taxiProfFullNameEt = ((EditText)finder.findRequiredView(source, R.id.taxiProfFullNameET, "field 'taxiProfFullNameEt'"));
    fragment.taxiProfEmailEt = ((EditText)finder.findRequiredView(source, R.id.taxiProfEmailET, "field 'taxiProfEmailEt'"));
    fragment.taxiProfPhoneLayout = ((LinearLayout)finder.findRequiredView(source, R.id.taxiProfPhoneLayout, "field 'taxiProfPhoneLayout'"));
    fragment.taxiProfPhoneEt = ((EditText)finder.findRequiredView(source, R.id.taxiProfPhoneET, "field 'taxiProfPhoneEt'"));
    fragment.taxiProfPhoneSpinner = ((Spinner)finder.findRequiredView(source, R.id.taxiProfPhoneCountrySpinner, "field 'taxiProfPhoneSpinner'"));
    // The three clickable rows are plain LinearLayouts; the fragment gives them click listeners
    // and uses them as buttons.
    fragment.taxiPasswordChangeButton = ((LinearLayout)finder.findRequiredView(source, R.id.taxiProfPasswordChangeButton, "field 'taxiPasswordChangeButton'"));
    fragment.taxiProfSaveButton = ((LinearLayout)finder.findRequiredView(source, R.id.taxiProfSaveButton, "field 'taxiProfSaveButton'"));
    fragment.taxiInvoiceEditButton = ((LinearLayout)finder.findRequiredView(source, R.id.taxiInvoiceEditButton, "field 'taxiInvoiceEditButton'"));
    // The fragment enables or disables this group and its two buttons according to the choice made
    // in the group bound just below.
    fragment.taxiProfPosTerminalRadioWorkGroup = ((RadioGroup)finder.findRequiredView(source, R.id.taxiProfPosTerminalRadioWorkGroup, "field 'taxiProfPosTerminalRadioWorkGroup'"));
    fragment.taxiProfPosTerminalRadioWorkYes = ((RadioButton)finder.findRequiredView(source, R.id.taxiProfPosTerminalRadioWorkYes, "field 'taxiProfPosTerminalRadioWorkYes'"));
    fragment.taxiProfPosTerminalRadioWorkNo = ((RadioButton)finder.findRequiredView(source, R.id.taxiProfPosTerminalRadioWorkNo, "field 'taxiProfPosTerminalRadioWorkNo'"));
    fragment.taxiProfPosTerminalRadioGroup = ((RadioGroup)finder.findRequiredView(source, R.id.taxiProfPosTerminalRadioGroup, "field 'taxiProfPosTerminalRadioGroup'"));
    fragment.taxiProfPosTerminalRadioNo = ((RadioButton)finder.findRequiredView(source, R.id.taxiProfPosTerminalRadioNo, "field 'taxiProfPosTerminalRadioNo'"));
    fragment.taxiProfPosTerminalRadioYes = ((RadioButton)finder.findRequiredView(source, R.id.taxiProfPosTerminalRadioYes, "field 'taxiProfPosTerminalRadioYes'"));
    fragment.mTaxiProfNickNameET = ((EditText)finder.findRequiredView(source, R.id.taxiProfNickNameET, "field 'mTaxiProfNickNameET'"));
    fragment.mTaxiProfIncognitoRadioYes = ((RadioButton)finder.findRequiredView(source, R.id.taxiProfIncognitoRadioYes, "field 'mTaxiProfIncognitoRadioYes'"));
    fragment.mTaxiProfIncognitoRadioNo = ((RadioButton)finder.findRequiredView(source, R.id.taxiProfIncognitoRadioNo, "field 'mTaxiProfIncognitoRadioNo'"));
    fragment.mTaxiProfIncognitoRadioGroup = ((RadioGroup)finder.findRequiredView(source, R.id.taxiProfIncognitoRadioGroup, "field 'mTaxiProfIncognitoRadioGroup'"));
  }

  /**
   * Nulls exactly the fields that inject sets, so a field added to inject needs a matching line
   * here. The fragment must not touch these views after this runs.
   */
  public static void reset(TaxiProfileFragment fragment)
  {
    fragment.taxiProfImageView = null;
    fragment.taxiProfRankTextView = null;
    fragment.taxiProfRankRateBar = null;
    fragment.taxiProfFullNameEt = null;
    fragment.taxiProfEmailEt = null;
    fragment.taxiProfPhoneLayout = null;
    fragment.taxiProfPhoneEt = null;
    fragment.taxiProfPhoneSpinner = null;
    fragment.taxiPasswordChangeButton = null;
    fragment.taxiProfSaveButton = null;
    fragment.taxiInvoiceEditButton = null;
    fragment.taxiProfPosTerminalRadioWorkGroup = null;
    fragment.taxiProfPosTerminalRadioWorkYes = null;
    fragment.taxiProfPosTerminalRadioWorkNo = null;
    fragment.taxiProfPosTerminalRadioGroup = null;
    fragment.taxiProfPosTerminalRadioNo = null;
    fragment.taxiProfPosTerminalRadioYes = null;
    fragment.mTaxiProfNickNameET = null;
    fragment.mTaxiProfIncognitoRadioYes = null;
    fragment.mTaxiProfIncognitoRadioNo = null;
    fragment.mTaxiProfIncognitoRadioGroup = null;
  }
}
