package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity;
import hu.ralsaza.besttaxi.activities.user.UserRankActivity;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.fragments.dialog.RouteStornoDialogFragment;
import hu.ralsaza.besttaxi.fragments.user.UserRouteFragment;
import hu.ralsaza.besttaxi.interfaces.IRouteRejectedListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The passenger's routes with the taxi that took them. Like the driver's adapters it keeps its
 * own copy of the routes in routeList, every add/remove/clear goes through that copy, and changes
 * show after notifyDataSetChanged. Rows always use route_list_item_header. A waiting or accepted
 * route can be cancelled (storno), a rankable one opens UserRankActivity.
 */
public class RouteListViewAdapter extends ArrayAdapter<Route> {

    Context context;
    ArrayList<Route> routeList;
    SimpleDateFormat formatter;

    /**
     * The passed list is copied, so the caller may clear and refill its own list and then hand it
     * to addAll.
     */
    public RouteListViewAdapter(Context context, int resource, List<Route> objects) {
        super(context, resource, objects);
        this.context = context;
        routeList = new ArrayList<>();
        routeList.addAll(objects);
        formatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
    }

    @Override
    public void add(Route route) {
        routeList.add(route);
    }

    @Override
    public void addAll(Collection<? extends Route> routes) {
        routeList.addAll(routes);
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
        return routeList.get(position).getId();
    }

    @Override
    public int getPosition(Route item) {
        return routeList.indexOf(item);
    }

    @Override
    public void remove(Route route) {
        routeList.remove(route);
    }

    /**
     * A null or unmatched status yields an empty string.
     */
    private String getStatusTranslated(String status) {
        return OrderStatusType.WAITING.toString().equals(status) ? context.getString(R.string.waiting)
                : OrderStatusType.ACCEPTED.toString().equals(status) ? context.getString(R.string.accepted)
                : OrderStatusType.SUSPENDED.toString().equals(status) ? context.getString(R.string.suspended)
                : OrderStatusType.RANKABLE.toString().equals(status) ? context.getString(R.string.rankable)
                : OrderStatusType.ENDED.toString().equals(status) ? context.getString(R.string.ended)
                : "";
    }

    private int getStatusColor(String status) {
        return OrderStatusType.ACCEPTED.toString().equals(status) ? Color.GREEN
                : OrderStatusType.RANKABLE.toString().equals(status) ? Color.parseColor("#FFAD12")
                : OrderStatusType.ENDED.toString().equals(status) ? Color.BLACK
                : Color.RED;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteViewHolder holder;
        final Route route = routeList.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.route_list_item_header, null);
            holder = new RouteViewHolder();
            holder.routeId = (TextView) convertView.findViewById(R.id.routeListId);
            holder.routeAddressStartTextView = (TextView) convertView.findViewById(R.id.routeListAddressFromTextView);
            holder.routeAddressToTextView = (TextView) convertView.findViewById(R.id.routeListAddressToTextView);
            holder.routeStartDateTextView = (TextView) convertView.findViewById(R.id.routeListStartDateTextView);
            holder.routeStatusTextView = (TextView) convertView.findViewById(R.id.routeListStatusTextView);
            holder.routeTaxiAccountUsernameTextView = (TextView) convertView.findViewById(R.id.routeListTaxiUserName);
            holder.routeCommentTextView = (TextView) convertView.findViewById(R.id.routeListCommentTextView);
            holder.routeUserImageView = (ImageView) convertView.findViewById(R.id.routeUserImageView);
            holder.routeTaxiRatingBar = (SizeableRatingBar) convertView.findViewById(R.id.routeListRatingBar);
            holder.routeRejectButton = (Button) convertView.findViewById(R.id.routeListReject);
            holder.routeRankButton = (Button) convertView.findViewById(R.id.routeListRank);
            // setLayerType exists only from API 11.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                holder.routeTaxiRatingBar.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
            }
            convertView.setTag(holder);
        } else {
            holder = (RouteViewHolder) convertView.getTag();
        }

        holder.routeId.setText("Utazás azonosító: " + Long.toString(route.getId()));
        holder.routeAddressStartTextView.setText(route.getStartAddress() != null
                ? route.getStartAddress().getFullAddress() : "");
        holder.routeStartDateTextView.setText(formatter.format(route.getStartDate()));
        // The destination is optional on an order; without one the line is hidden.
        if (route.getEndAddress() != null) {
            holder.routeAddressToTextView.setText(route.getEndAddress().getFullAddress());
            holder.routeAddressToTextView.setVisibility(View.VISIBLE);
        } else {
            holder.routeAddressToTextView.setVisibility(View.GONE);
        }
        holder.routeStatusTextView.setText(getStatusTranslated(route.getOrderStatus()));
        holder.routeStatusTextView.setTextColor(getStatusColor(route.getOrderStatus()));
        if (route.getComment() != null && !route.getComment().equals("")) {
            holder.routeCommentTextView.setText(route.getComment());
            holder.routeCommentTextView.setVisibility(View.VISIBLE);
        } else {
            holder.routeCommentTextView.setVisibility(View.GONE);
        }

        // The taxi driver's name, rank and picture; a route no taxi took yet shows no_taxi_chosen.
        Account taxi = route.getTaxiAccount() != null ? route.getTaxiAccount().getAccount() : null;
        holder.routeTaxiAccountUsernameTextView.setText(taxi != null
                ? taxi.getName() : context.getString(R.string.no_taxi_chosen));
        holder.routeTaxiRatingBar.setRating(taxi != null ? taxi.getCurrentRank() : 0);
        BaseActivity currentActivity = ((BestTaxiApplication) context.getApplicationContext()).getCurrentActivity();
        if (taxi != null && taxi.getProfilePic() != null && currentActivity != null) {
            currentActivity.getImageLoader().displayImage(BestTaxiRequestUrlFactory.getInstance(context)
                    .getMiniPictureUrl(taxi.getProfilePic().getImageId()), holder.routeUserImageView);
        } else {
            holder.routeUserImageView.setImageResource(R.drawable.utas_nincs_kep);
        }

        // Rankable routes offer ranking, waiting and accepted ones cancelling, the rest neither.
        boolean rankable = OrderStatusType.RANKABLE.toString().equals(route.getOrderStatus());
        boolean cancellable = OrderStatusType.WAITING.toString().equals(route.getOrderStatus())
                || OrderStatusType.ACCEPTED.toString().equals(route.getOrderStatus());
        holder.routeRankButton.setVisibility(rankable ? View.VISIBLE : View.GONE);
        holder.routeRejectButton.setVisibility(cancellable ? View.VISIBLE : View.GONE);

        // The position is stored on the buttons and read back at click time to pick the route.
        holder.routeRankButton.setTag(position);
        holder.routeRankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    Intent rankIntent = new Intent(context, UserRankActivity.class);
                    // context may be the application context, which needs a new task.
                    rankIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    rankIntent.putExtra("routeToBeRanked", routeList.get((Integer) v.getTag()));
                    context.startActivity(rankIntent);
                }
            }
        });

        holder.routeRejectButton.setTag(position);
        holder.routeRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    BaseActivity currentActivity = ((BestTaxiApplication) context.getApplicationContext())
                            .getCurrentActivity();
                    // The storno dialog reports to the route page of UserMainActivity
                    // (UserRouteFragment), which sends the cancel request.
                    if (currentActivity instanceof UserMainActivity) {
                        Fragment currentFragment = ((UserMainActivity) currentActivity).getCurrentFragment();
                        if (currentFragment instanceof IRouteRejectedListener) {
                            RouteStornoDialogFragment.show(currentActivity, currentFragment,
                                    UserRouteFragment.ROUTE_REJECTED_DIALOG_REQUEST_CODE,
                                    routeList.get((Integer) v.getTag()));
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so getView does not repeat findViewById on reused rows.
     */
    private static class RouteViewHolder {
        TextView routeId;
        TextView routeAddressStartTextView;
        TextView routeAddressToTextView;
        TextView routeStartDateTextView;
        TextView routeStatusTextView;
        TextView routeTaxiAccountUsernameTextView;
        TextView routeCommentTextView;
        ImageView routeUserImageView;
        SizeableRatingBar routeTaxiRatingBar;
        Button routeRejectButton;
        Button routeRankButton;
    }
}
