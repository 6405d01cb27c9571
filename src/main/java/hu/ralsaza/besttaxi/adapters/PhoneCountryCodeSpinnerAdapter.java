/*
 * Shows phone country code strings in a spinner, using the header layout for the selected value
 * and the default row for every drop-down entry, with no entry hidden. It reads straight from the
 * array given to the constructor.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;

public class PhoneCountryCodeSpinnerAdapter extends ArrayAdapter<String> {
    Context context;
    LayoutInflater inflater;
    /**
     * The constructor's array itself, not a copy, so writes to that array change what is shown. A
     * position past its end throws ArrayIndexOutOfBoundsException.
     */
    String[] strings;
    TextView textView;
    public PhoneCountryCodeSpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.context = context;
        this.strings = objects;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Not called within this class, because getDropDownView builds the same row itself.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        convertView = inflater.inflate(R.layout.spinner_default, parent, false);
        textView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        textView.setText(strings[position]);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.spinner_default_header, parent, false);
        textView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        textView.setText(strings[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Each entry gets a new default row, ignoring convertView. Row 0 stays visible, unlike in
        // the car adapters.
        convertView = inflater.inflate(R.layout.spinner_default, parent, false);
        textView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        textView.setText(strings[position]);
        return convertView;
    }
}
