package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;

/**
 * Spinner adapter for SpinnerElements. Both the closed spinner and the drop-down rows (layout
 * given to the constructor and setDropDownViewResource) show getSpinnerText() in their
 * spinnerLayoutText view.
 */
public class SpinnerAdapter extends ArrayAdapter<SpinnerElement> {

    public SpinnerAdapter(Context context, int resource, SpinnerElement[] objects) {
        super(context, resource, R.id.spinnerLayoutText, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setSpinnerText(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setSpinnerText(super.getDropDownView(position, convertView, parent), position);
    }

    private View setSpinnerText(View view, int position) {
        ((TextView) view.findViewById(R.id.spinnerLayoutText)).setText(getItem(position).getSpinnerText());
        return view;
    }
}
