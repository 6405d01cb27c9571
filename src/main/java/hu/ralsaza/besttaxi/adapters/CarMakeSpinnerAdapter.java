/*
 * Supplies car makes to a spinner, labelling each row with its make value: a header layout for the
 * selected item and default rows in the open list, where the first entry takes space but is drawn
 * invisible. A private copy of the makes backs every lookup and mutation override, and each
 * mutation calls notifyDataSetChanged so the spinner redraws.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.CarMake;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarMakeSpinnerAdapter extends ArrayAdapter<CarMake> {
    Context context;
    /**
     * Filled from the constructor argument. The overrides read only this list, never the
     * superclass's.
     */
    ArrayList<CarMake> carMakes;
    /**
     * Overwritten on each view call, so it refers only to the latest row.
     */
    TextView carMakeTextView;
    LayoutInflater inflater;

    public CarMakeSpinnerAdapter(Context context, int resource, List<CarMake> objects) {
        super(context, resource, objects);
        this.context = context;
        this.carMakes = new ArrayList<>();
        this.carMakes.addAll(objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The default row, used for every drop-down entry except the first. The view is inflated fresh
     * on every call, whatever convertView holds.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        convertView = inflater.inflate(R.layout.spinner_default, parent, false);
        carMakeTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        carMakeTextView.setText(carMakes.get(position).getMakeValue());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The selected make is drawn with the header layout, unlike the drop-down rows.
        convertView = inflater.inflate(R.layout.spinner_default_header, parent, false);
        carMakeTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        carMakeTextView.setText(carMakes.get(position).getMakeValue());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // For a list such as [A, B, C], A's row is laid out but invisible, leaving B and C as the
        // visible choices, while A can still appear in the closed spinner.
        if (position == 0) {
            convertView = inflater.inflate(R.layout.spinner_default, parent, false);
            carMakeTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
            carMakeTextView.setText(carMakes.get(position).getMakeValue());
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView = getCustomView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public void add(CarMake object) {
        this.carMakes.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends CarMake> collection) {
        this.carMakes.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        this.carMakes.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.carMakes.size();
    }

    @Override
    public CarMake getItem(int position) {
        return this.carMakes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the make entity, not from its position.
        return this.carMakes.get(position).getId();
    }

    @Override
    public int getPosition(CarMake item) {
        // Returns -1 for an item that is not present. With duplicates it returns the first match,
        // found by equals.
        return this.carMakes.indexOf(item);
    }

    @Override
    public void remove(CarMake object) {
        this.carMakes.remove(object);
        notifyDataSetChanged();
    }
}
