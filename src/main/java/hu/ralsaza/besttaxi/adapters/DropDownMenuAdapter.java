/*
 * Shows a fixed array of strings as default spinner rows, one string per position, using its own
 * copy of the array for lookups.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DropDownMenuAdapter extends ArrayAdapter<String> {
	Context context;
	ArrayList<String> stringObjects;
	TextView stringTextView;
	
	public DropDownMenuAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
		this.context = context;
		// Copied so the adapter's strings do not follow later writes to the caller's array.
		this.stringObjects = new ArrayList<String>(Arrays.asList(objects));
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // The inflater is looked up on each call, and each row is freshly inflated with no parent,
	    // ignoring convertView.
	    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    convertView = inflater.inflate(R.layout.spinner_default, null);
	    stringTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        stringTextView.setText(this.stringObjects.get(position));
        return convertView;
	}
}
