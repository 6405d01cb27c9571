/*
 * Binds the views of the payment screen to the fields of a PayActivity and later clears them.
 * inject looks up each view id in the given source through the ButterKnife finder and casts it to
 * the field's type. reset sets the same fourteen fields back to null, so the activity must not
 * touch these views after it runs.
 */
package hu.ralsaza.besttaxi.activities.pay;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;

public class PayActivity$$ViewInjector {
  /**
   * findRequiredView is used for every field, so a layout missing any of these ids makes injection
   * fail instead of leaving a null field. The quoted field name is the text used in that failure.
   * Two field names differ from their ids: payPriceText reads payPackPrice and payGrossPriceText
   * reads payPackGrossPrice.
   */
  public static void inject(ButterKnife.Finder finder, final hu.ralsaza.besttaxi.activities.pay.PayActivity target, Object source) {
    target.payPackCredit = (android.widget.TextView) finder.findRequiredView(source, R.id.payPackCredit, "field 'payPackCredit'");
    target.payPriceText = (android.widget.TextView) finder.findRequiredView(source, R.id.payPackPrice, "field 'payPriceText'");
    target.payGrossPriceText = (android.widget.TextView) finder.findRequiredView(source, R.id.payPackGrossPrice, "field 'payGrossPriceText'");
    target.payCreditText = (android.widget.TextView) finder.findRequiredView(source, R.id.payCreditText, "field 'payCreditText'");
    target.invoiceTaxNumber = (android.widget.TextView) finder.findRequiredView(source, R.id.invoiceTaxNumber, "field 'invoiceTaxNumber'");
    target.invoiceMailAddressSame = (android.widget.TextView) finder.findRequiredView(source, R.id.invoiceMailAddressSame, "field 'invoiceMailAddressSame'");
    target.invoiceNoAddress = (android.widget.TextView) finder.findRequiredView(source, R.id.invoiceNoAddress, "field 'invoiceNoAddress'");
    target.invoiceNoMailAddress = (android.widget.TextView) finder.findRequiredView(source, R.id.invoiceNoMailAddress, "field 'invoiceNoMailAddress'");
    target.invoicePost = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.invoicePost, "field 'invoicePost'");
    target.invoiceAddressLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.invoiceAddressLayout, "field 'invoiceAddressLayout'");
    target.invoiceDataEditButton = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.invoiceDataEditButton, "field 'invoiceDataEditButton'");
    target.paymentGatewayButton = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.paymentGatewayButton, "field 'paymentGatewayButton'");
    // The cast means the layout must declare this view as the app's UncheckableRadioButton, not a
    // plain RadioButton, or a ClassCastException is thrown.
    target.privacyRadioButton = (hu.ralsaza.besttaxi.widgets.UncheckableRadioButton) finder.findRequiredView(source, R.id.privacyRadioButton, "field 'privacyRadioButton'");
    target.privacyStatementButton = (android.widget.TextView) finder.findRequiredView(source, R.id.privacyStatementButton, "field 'privacyStatementButton'");
  }

  public static void reset(hu.ralsaza.besttaxi.activities.pay.PayActivity target) {
    target.payPackCredit = null;
    target.payPriceText = null;
    target.payGrossPriceText = null;
    target.payCreditText = null;
    target.invoiceTaxNumber = null;
    target.invoiceMailAddressSame = null;
    target.invoiceNoAddress = null;
    target.invoiceNoMailAddress = null;
    target.invoicePost = null;
    target.invoiceAddressLayout = null;
    target.invoiceDataEditButton = null;
    target.paymentGatewayButton = null;
    target.privacyRadioButton = null;
    target.privacyStatementButton = null;
  }
}
