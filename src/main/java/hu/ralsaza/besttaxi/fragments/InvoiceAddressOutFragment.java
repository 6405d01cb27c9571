/*
 * Shows an invoice address as read-only text. onCreateView inflates the layout and binds three
 * text views. setInvoiceAddress then writes the name, the postal code with the city, and the
 * street address into them, so it may be called only once the view exists.
 */
package hu.ralsaza.besttaxi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.SherlockFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.InvoiceAddress;

public class InvoiceAddressOutFragment extends SherlockFragment {
    TextView invoiceName;
    TextView invoiceZipCity;
    TextView invoiceAddress;

    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taxi_invoice_out, null);

        ButterKnife.inject(this, view);

        context = getActivity().getApplicationContext();

        return view;
    }

    public void setInvoiceAddress(InvoiceAddress address) {
        invoiceName.setText(address.getName());
        // Joins zip and city with one space, so 1051 and Budapest become "1051 Budapest"; a null
        // part is printed as "null".
        invoiceZipCity.setText(address.getZip() + " " + address.getCity());
        invoiceAddress.setText(address.getAddress());
    }
}
