/*
 * Supplies district names to a spinner: a district-specific header layout for the selected item
 * and a default row for each entry of the open list, with every entry visible. The superclass is
 * given no objects, so all data lives in districts and every data override reads or edits that
 * list. add, addAll, clear and remove only change the list and none calls notifyDataSetChanged, so
 * callers must notify the adapter themselves after changing it.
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
import java.util.Collection;

public class DistrictSpinnerAdapter extends ArrayAdapter<String> {
    Context context;
    /**
     * Mutable copy of the array. Arrays.asList alone would be fixed-size, so wrapping it lets add
     * and remove work.
     */
    ArrayList<String> districts;
    TextView districtTextView;
    LayoutInflater inflater;
    public DistrictSpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource);
        this.context = context;
        this.districts = new ArrayList<>(Arrays.asList(objects));
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Default row, inflated anew on each call whatever convertView holds.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        convertView = inflater.inflate(R.layout.spinner_default, parent, false);
        districtTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        districtTextView.setText(districts.get(position));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner uses the district header layout, not the shared spinner header.
        convertView = inflater.inflate(R.layout.district_spinner_default_header, parent, false);
        districtTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        districtTextView.setText(districts.get(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Unlike the car adapters, no entry is hidden, so row 0 is a normal choice.
        convertView = getCustomView(position, convertView, parent);
        return convertView;
    }

    @Override
    public void add(String object) {
        this.districts.add(object);
    }

    @Override
    public void addAll(Collection<? extends String> collection) {
        this.districts.addAll(collection);
    }

    @Override
    public void clear() {
        this.districts.clear();
    }

    @Override
    public int getCount() {
        return this.districts.size();
    }

    @Override
    public String getItem(int position) {
        return this.districts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Strings have no id of their own, so the row index serves as the id and changes when rows
        // shift.
        return position;
    }

    @Override
    public int getPosition(String item) {
        // Compares by equals. Returns -1 when missing and the first index for repeated names.
        return this.districts.indexOf(item);
    }

    @Override
    public void remove(String object) {
        this.districts.remove(object);
    }
}
