/*
 * Shows a list with exactly one row, whatever list is passed in, made of a single work button.
 * Clicking it, when `OnClickHelper.occupy()` returns true, calls `startServicePolling()` on the
 * given activity, but only if that activity is a `TaxiMainActivity`. Views are inflated once and
 * reused through a holder kept in the row's tag.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiBaseActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

import java.util.List;

public class TaxiWorkAdapter extends ArrayAdapter<Object> {


    Context context;
    TaxiBaseActivity taxiBaseAct;

    private class ViewHolder {
        Button workButton;
    }

    /**
     * Every row gets id 1, matching the fixed single row below.
     */
    @Override
    public long getItemId(int position) {

        return 1;
    }

    /**
     * The count is fixed at 1, so the contents of `objects` never change how many rows appear.
     */
    @Override
    public int getCount() {

        return 1;
    }

    public TaxiWorkAdapter(Context context, int resource, List<Object> objects, TaxiBaseActivity taxiBaseAct) {
        super(context, resource, objects);
        this.context = context;
        this.taxiBaseAct = taxiBaseAct;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (null == convertView) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.taxi_work__list_item, null);
            holder.workButton = (Button) convertView.findViewById(R.id.taxiWorkButton);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new listener is set on every bind, replacing the one from an earlier bind of a reused
        // view.
        holder.workButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    // For any other `TaxiBaseActivity` subclass the click does nothing.
                    if (taxiBaseAct instanceof TaxiMainActivity) {
                        ((TaxiMainActivity) taxiBaseAct).startServicePolling();
                    }
                }
            }
        });

        // Storing the holder lets the next bind of this reused view skip inflation and lookup.
        convertView.setTag(holder);

        return convertView;


    }

}
