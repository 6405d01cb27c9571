/*
 * Feeds a spinner with car brands, showing each brand's name: the closed spinner uses the header
 * layout, while the open list uses the default layout and hides the first entry. The adapter keeps
 * its own copy of the brands. The count, item, id, position and mutation overrides all work on
 * that copy and not on the list given to the superclass, so they agree with one another.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.CarBrand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarBrandSpinnerAdapter extends ArrayAdapter<CarBrand> {
    Context context;
    /**
     * Copy of the constructor list, so later changes to the caller's list do not show here. Adding
     * or removing goes through the overrides below, which edit this list and then call
     * notifyDataSetChanged.
     */
    ArrayList<CarBrand> carBrands;
    /**
     * Holds only the text view bound most recently, since each view method reassigns it.
     */
    TextView carBrandTextView;
    LayoutInflater inflater;

    public CarBrandSpinnerAdapter(Context context, int resource, List<CarBrand> objects) {
        super(context, resource, objects);
        this.context = context;
        this.carBrands = new ArrayList<>();
        this.carBrands.addAll(objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A new row is inflated on every call and the convertView passed in is discarded, so no view
     * is reused.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        convertView = inflater.inflate(R.layout.spinner_default, parent, false);
        carBrandTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        carBrandTextView.setText(carBrands.get(position).getName());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.spinner_default_header, parent, false);
        carBrandTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        carBrandTextView.setText(carBrands.get(position).getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Row 0 is still inflated and given its name but set INVISIBLE, so it keeps its height in
        // the open list and shows nothing. getView still shows its name when it is the selected
        // item.
        if (position == 0) {
            convertView = inflater.inflate(R.layout.spinner_default, parent, false);
            carBrandTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
            carBrandTextView.setText(carBrands.get(position).getName());
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView = getCustomView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public void add(CarBrand object) {
        this.carBrands.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends CarBrand> collection) {
        this.carBrands.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        this.carBrands.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.carBrands.size();
    }

    @Override
    public CarBrand getItem(int position) {
        return this.carBrands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the brand's own id, not its row index, so the id follows the brand.
        return this.carBrands.get(position).getId();
    }

    @Override
    public int getPosition(CarBrand item) {
        // Matches by equals. Returns -1 when the brand is absent and the first index when there
        // are duplicates.
        return this.carBrands.indexOf(item);
    }

    @Override
    public void remove(CarBrand object) {
        this.carBrands.remove(object);
        notifyDataSetChanged();
    }
}
