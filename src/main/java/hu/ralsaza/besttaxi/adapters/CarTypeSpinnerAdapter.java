/*
 * Supplies car types to a spinner, labelling each row with its name in a header layout for the
 * selected item and default rows in the open list. The first entry is hidden in the open list only
 * when there is more than one type, so a single type stays visible and selectable. A private copy
 * of the types backs every lookup and mutation override, and each mutation notifies the spinner.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.CarType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarTypeSpinnerAdapter extends ArrayAdapter<CarType> {
    Context context;
    /**
     * Own copy of the constructor list. count, getItem, getItemId, getPosition and the mutators
     * all use it.
     */
    ArrayList<CarType> carTypes;
    /**
     * Reassigned by each view method, so it refers only to the latest bound row.
     */
    TextView carTypeTextView;
    LayoutInflater inflater;

    public CarTypeSpinnerAdapter(Context context, int resource, List<CarType> objects) {
        super(context, resource, objects);
        this.context = context;
        this.carTypes = new ArrayList<>();
        this.carTypes.addAll(objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A new row is inflated on every call, and the convertView argument is replaced, not reused.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        convertView = inflater.inflate(R.layout.spinner_default, parent, false);
        carTypeTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        carTypeTextView.setText(carTypes.get(position).getName());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.spinner_default_header, parent, false);
        carTypeTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
        carTypeTextView.setText(carTypes.get(position).getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Only lists with two or more types hide row 0. For [Sedan] the one row is shown normally,
        // while for [X, Sedan, Van] X is laid out but invisible and only Sedan and Van show.
        if (this.carTypes.size() > 1) {
            if (position == 0) {
                convertView = inflater.inflate(R.layout.spinner_default, parent, false);
                carTypeTextView = (TextView) convertView.findViewById(R.id.spinnerLayoutText);
                carTypeTextView.setText(carTypes.get(position).getName());
                // INVISIBLE keeps the row's height, so later rows do not move up.
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView = getCustomView(position, convertView, parent);
            }
        } else {
            convertView = getCustomView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public void add(CarType object) {
        this.carTypes.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends CarType> collection) {
        this.carTypes.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        this.carTypes.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.carTypes.size();
    }

    @Override
    public CarType getItem(int position) {
        return this.carTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the type's own id rather than its index.
        return this.carTypes.get(position).getId();
    }

    @Override
    public int getPosition(CarType item) {
        // Returns -1 when the type is missing. With equal duplicates it returns the first index.
        return this.carTypes.indexOf(item);
    }

    @Override
    public void remove(CarType object) {
        this.carTypes.remove(object);
        notifyDataSetChanged();
    }
}
