/*
 * Binds the view fields of TaxiCarFragment to views looked up by resource id, and clears them
 * again. inject looks up each of the eleven required views in the given source through the Butter
 * Knife finder and casts it to the field's widget type. reset sets the same eleven fields to null.
 * TaxiCarFragment reaches these methods through ButterKnife.inject in onCreateView and
 * ButterKnife.reset in onDestroy, so inject must run before the fragment touches any of these
 * fields.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.view.View;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;

// Generated code from Butter Knife. Do not modify!
public class TaxiCarFragment$$ViewInjector {
  /**
   * Every lookup is required: the finder fails with the quoted field description when the id is
   * absent from source. The cast that follows fails if the layout declares a different widget
   * class; for example, topScrollView and saveButton must both be LinearLayouts.
   */
  public static void inject(ButterKnife.Finder finder, final hu.ralsaza.besttaxi.fragments.taxi.TaxiCarFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.taxiCarProfileTopScrollview, "field 'topScrollView'");
    target.topScrollView = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.taxiCarImageButton, "field 'carImageButton'");
    target.carImageButton = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.taxiCarBrandSpinner, "field 'carBrandSpinner'");
    target.carBrandSpinner = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, R.id.taxiCarTypeSpinner, "field 'carTypeSpinner'");
    target.carTypeSpinner = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, R.id.taxiCarMakeSpinner, "field 'carMakeSpinner'");
    target.carMakeSpinner = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, R.id.taxiPassNrRadioGroup, "field 'taxiPassNrRadouGroup'");
    target.taxiPassNrRadouGroup = (android.widget.RadioGroup) view;
    view = finder.findRequiredView(source, R.id.taxiPassNr4RadioButton, "field 'taxiPass4RadioButton'");
    target.taxiPass4RadioButton = (android.widget.RadioButton) view;
    view = finder.findRequiredView(source, R.id.taxiPassNr6RadioButton, "field 'taxiPass6RadioButton'");
    target.taxiPass6RadioButton = (android.widget.RadioButton) view;
    view = finder.findRequiredView(source, R.id.taxiCarYearButton, "field 'taxiYearButton'");
    target.taxiYearButton = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.taxiCarLpnET, "field 'taxiCarLpnEt'");
    target.taxiCarLpnEt = (br.com.sapereaude.maskedEditText.MaskedEditText) view;
    view = finder.findRequiredView(source, R.id.taxiCarConfirmButton, "field 'saveButton'");
    target.saveButton = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls exactly the fields that inject set, so the fragment stops holding its old view tree. Any
   * use of these fields afterwards sees null until inject runs again.
   */
  public static void reset(hu.ralsaza.besttaxi.fragments.taxi.TaxiCarFragment target) {
    target.topScrollView = null;
    target.carImageButton = null;
    target.carBrandSpinner = null;
    target.carTypeSpinner = null;
    target.carMakeSpinner = null;
    target.taxiPassNrRadouGroup = null;
    target.taxiPass4RadioButton = null;
    target.taxiPass6RadioButton = null;
    target.taxiYearButton = null;
    target.taxiCarLpnEt = null;
    target.saveButton = null;
  }
}
