/*
 * Binds the three text views of InvoiceAddressOutFragment by id from the given source, each
 * required through the finder. reset sets all three to null so the fragment drops its references
 * to the views.
 */
package hu.ralsaza.besttaxi.fragments;

import android.widget.TextView;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;

/** Finds views for {@link hu.ralsaza.besttaxi.fragments.InvoiceAddressOutFragment}. */
public class InvoiceAddressOutFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, InvoiceAddressOutFragment target, Object source) {
    target.invoiceName = (TextView) finder.findRequiredView(source, R.id.invoiceName, "field 'invoiceName'");
    target.invoiceZipCity = (TextView) finder.findRequiredView(source, R.id.invoiceZipCity, "field 'invoiceZipCity'");
    target.invoiceAddress = (TextView) finder.findRequiredView(source, R.id.invoiceAddress, "field 'invoiceAddress'");
  }

  public static void reset(InvoiceAddressOutFragment target) {
    target.invoiceName = null;
    target.invoiceZipCity = null;
    target.invoiceAddress = null;
  }
}
