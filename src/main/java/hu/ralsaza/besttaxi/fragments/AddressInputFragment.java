/*
 * Provides an editable invoice address form as a fragment. onCreateView inflates the layout, binds
 * the fields with ButterKnife and gives each field a regex pattern. Callers fill the form with
 * setInvoiceAddress, check it with isValid, and read a new InvoiceAddress from getInvoiceAddress.
 * All three public methods touch the bound fields, so they work only after onCreateView has run.
 */
package hu.ralsaza.besttaxi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.SherlockFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.InvoiceAddress;
import hu.ralsaza.besttaxi.widgets.ValidatedEditText;

public class AddressInputFragment extends SherlockFragment {
	/**
	 * Name and address need four or more characters, the postal code exactly four digits (1051
	 * fits, 105 does not), the city two or more characters.
	 */
	public static final String NAME_PATTERN = ".{4,}";
	public static final String POSTAL_CODE_PATTERN = "[0-9]{4}";
	public static final String CITY_PATTERN = ".{2,}";
	public static final String ADDRESS_PATTERN = ".{4,}";
	
	ValidatedEditText nameEditText;
	ValidatedEditText postalCodeEditText;
	ValidatedEditText cityEditText;
	ValidatedEditText addressEditText;
	
	Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_address_input, null);

        ButterKnife.inject(this, view);

        context = getActivity().getApplicationContext();
        
        // This uses the edit-text fields, so it has to stay after ButterKnife.inject(this, view).
        initializeEditTextPatterns();
        
		return view;
	}
	
	public InvoiceAddress getInvoiceAddress() {
		InvoiceAddress invoiceAddress = new InvoiceAddress();
		
		// Each value is trimmed, so spaces the user typed before or after the text never reach the
		// entity.
		invoiceAddress.setName(nameEditText.getText().toString().trim());
		invoiceAddress.setCity(cityEditText.getText().toString().trim());
		invoiceAddress.setZip(postalCodeEditText.getText().toString().trim());
		invoiceAddress.setAddress(addressEditText.getText().toString().trim());
		
		return invoiceAddress;
	}

	public boolean isValid() {
		// Short-circuits in the order name, postal code, city, address: after the first invalid
		// field, isValid is not called on the fields that follow.
		return nameEditText.isValid() && 
				postalCodeEditText.isValid() && 
				cityEditText.isValid() && 
				addressEditText.isValid();
	}
	
	public void setInvoiceAddress(InvoiceAddress invoiceAddress) {
		nameEditText.setText(invoiceAddress.getName());
		cityEditText.setText(invoiceAddress.getCity());
		postalCodeEditText.setText(invoiceAddress.getZip());
		addressEditText.setText(invoiceAddress.getAddress());
	}
	
    private void initializeEditTextPatterns() {
        nameEditText.setPattern(NAME_PATTERN);
        postalCodeEditText.setPattern(POSTAL_CODE_PATTERN);
        cityEditText.setPattern(CITY_PATTERN);
        addressEditText.setPattern(ADDRESS_PATTERN);
    }
}
