/*
 * Binds Route objects to compact rows that show a short address and the start time, and keeps its
 * own copy of the routes, which the add, remove, count and item methods use. getView reuses rows
 * through a small view holder kept in the row tag and alternates two background colors by
 * position.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaxiRouteLightAdapter extends ArrayAdapter<Route> {
    private static int LIST_POSITION = 1;
    /**
     * The adapter's own copy of the routes; the overrides below change only this list and don't
     * call notifyDataSetChanged, so callers must.
     */
    ArrayList<Route> routeList;
    Context context;
    Route clickedRoute;
    SimpleDateFormat formatter;

    public TaxiRouteLightAdapter(Context context, int resourceId, List<Route> routeArr) {
        super(context, resourceId, routeArr);
        this.context = context;

        this.routeList = new ArrayList<Route>();
        this.routeList.addAll(routeArr);
        // Start times are shown as hour and minute only.
        this.formatter = CommonUtils.getSimplDateFormat("HH:mm");
    }

    @Override
    public void add(Route route) {
        routeList.add(route);
    }

    @Override
    public void addAll(Collection<? extends Route> collection) {
        routeList.addAll(collection);
    }

    @Override
    public void clear() {
        routeList.clear();
    }

    @Override
    public int getCount() {
        return routeList.size();
    }

    @Override
    public Route getItem(int position) {
        return routeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the route's own id, not its position.
        return routeList.get(position).getId();
    }

    @Override
    public int getPosition(Route route) {
        // Gives -1 when the route isn't in routeList.
        return routeList.indexOf(route);
    }

    @Override
    public void remove(Route route) {
        routeList.remove(route);
    }

    /**
     * Holds a row's two text views so recycled rows skip the lookups; getView saves it as the row
     * tag.
     */
    private static class RouteViewHolder {
        TextView routeAddressStartTextView; // Indulási cím
        TextView routeStartDateTextView; // Indulási dátum
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Route route = routeList.get(position);
        clickedRoute = route;
        RouteViewHolder holder = null;

        // Inflates a new row without a parent, or takes the holder from the reused row's tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.route_light_list_item, null);
            holder = new RouteViewHolder();
            holder.routeAddressStartTextView = (TextView) convertView.findViewById(R.id.routeLightRouteAddressTextview);
            holder.routeStartDateTextView = (TextView) convertView.findViewById(R.id.routeLightDateTextview);
        } else {
            holder = (RouteViewHolder) convertView.getTag();
        }

        // Shows the route's light address rather than the full start address.
        holder.routeAddressStartTextView.setText(route.getLightAddress());

        // The time gets a trailing space, so 14:05 is shown as "14:05 ".
        holder.routeStartDateTextView.setText(this.formatter.format(route.getStartDate()) + " ");

        // Setting the tag here lets the next reuse of this row find its holder.
        convertView.setTag(holder);

        // Even positions get the first color and odd ones the second, so rows 0, 2 and 4 match, as
        // do rows 1 and 3. Setting it on every bind keeps a recycled row from keeping the color of
        // its old position.
        if (position % 2 == 0)
            convertView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        else
            convertView.setBackgroundColor(Color.parseColor("#b8b8b8"));

        return convertView;
    }

    private String getStatusTranslated(String statusStr) {
        if (OrderStatusType.WAITING.toString().equals(statusStr)) {
            return "Várakozik";
        }
        else if (OrderStatusType.ACCEPTED.toString().equals(statusStr)) {
            return "Elfogadva";
        }
        else if (OrderStatusType.SUSPENDED.toString().equals(statusStr)) {
            return "Felfüggesztve";
        }
        else if (OrderStatusType.RANKABLE.toString().equals(statusStr)) {
            return "Értékelendő";
        }
        else if (OrderStatusType.ENDED.toString().equals(statusStr)) {
            return "Lezárt";
        }
        return "";
    }

    private void setStatusTextViewTextColor(String status, TextView routeStatusTextView) {
        if (OrderStatusType.WAITING.toString().equals(status)) {
            // Piros
            routeStatusTextView.setTextColor(Color.RED);
        }
        if (OrderStatusType.ACCEPTED.toString().equals(status)) {
            // Zöld
            routeStatusTextView.setTextColor(Color.GREEN);
        }
        if (OrderStatusType.SUSPENDED.toString().equals(status)) {
            // Piros
            routeStatusTextView.setTextColor(Color.RED);
        }
        if (OrderStatusType.RANKABLE.toString().equals(status)) {
            // Kék
            routeStatusTextView.setTextColor(Color.BLUE);
        }
        if (OrderStatusType.ENDED.toString().equals(status)) {
            // Fekete
            routeStatusTextView.setTextColor(Color.BLACK);
        }
    }
}
