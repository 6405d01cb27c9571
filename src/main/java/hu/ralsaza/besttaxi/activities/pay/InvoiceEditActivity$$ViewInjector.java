/*
 * Binds the seven views of the invoice edit screen into the matching fields of
 * InvoiceEditActivity, and clears them again. inject looks each id up in source through
 * ButterKnife's Finder, so it must run after the layout is set. It casts each result to its
 * field's type. reset nulls the same seven fields so the activity keeps no references to its
 * views.
 */
package hu.ralsaza.besttaxi.activities.pay;

import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.widgets.UncheckableRadioButton;

public class InvoiceEditActivity$$ViewInjector {
  /**
   * findRequiredView fails on any id missing from source; the text argument names the field in
   * that failure.
   */
  public static void inject(ButterKnife.Finder finder, final InvoiceEditActivity target, Object source) {
    target.mailAddressSameCheckbox = (UncheckableRadioButton) finder.findRequiredView(source, R.id.incvoiceMailSameRadioButton, "field 'mailAddressSameCheckbox'");
    target.invoiceMailAddressLayout = (LinearLayout) finder.findRequiredView(source, R.id.invoiceMailAddressLayout, "field 'invoiceMailAddressLayout'");
    target.invoiceSaveButton = (LinearLayout) finder.findRequiredView(source, R.id.invoiceSaveButton, "field 'invoiceSaveButton'");
    target.invoiceTaxNumber = (EditText) finder.findRequiredView(source, R.id.invoiceTaxNumber, "field 'invoiceTaxNumber'");
    target.invoiceSignerName = (EditText) finder.findRequiredView(source, R.id.invoiceSignerName, "field 'invoiceSignerName'");
    target.invoicePhoneNumber = (EditText) finder.findRequiredView(source, R.id.invoicePhoneNumber, "field 'invoicePhoneNumber'");
    target.invoiceMemo = (EditText) finder.findRequiredView(source, R.id.invoiceMemo, "field 'invoiceMemo'");
  }

  /**
   * Clears exactly the fields that inject set.
   */
  public static void reset(InvoiceEditActivity target) {
    target.mailAddressSameCheckbox = null;
    target.invoiceMailAddressLayout = null;
    target.invoiceSaveButton = null;
    target.invoiceTaxNumber = null;
    target.invoiceSignerName = null;
    target.invoicePhoneNumber = null;
    target.invoiceMemo = null;
  }
}
