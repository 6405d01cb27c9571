/*
 * Backs a route list with its own copy of the routes (`routeList`), which every count, lookup, add
 * and remove override reads or changes in place of the superclass storage. `getView` inflates or
 * reuses a row and caches its views in a `RouteViewHolder` kept as the row's tag. It then fills in
 * the route id, start address and date, taxi name and picture, translated and coloured status, and
 * rank badge and rating. The reject and rank buttons are shown in turn by status, and their clicks
 * pass only when `OnClickHelper.occupy()` returns true. Reject opens a dialog aimed at the current
 * user fragment; rank starts `TaxiRankActivity` with the route as an extra.
 */
package hu.ralsaza.besttaxi.adapters;

import android.annotation.SuppressLint;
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

import hu.ralsaza.besttaxi.util.C;

import com.readystatesoftware.viewbadger.BadgeView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;
import hu.ralsaza.besttaxi.activities.taxi.TaxiRankActivity;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity;
import hu.ralsaza.besttaxi.entities.Car;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.fragments.dialog.RouteRejectedDialogFragment;
import hu.ralsaza.besttaxi.fragments.user.UserRouteFragment;
import hu.ralsaza.besttaxi.interfaces.IRouteRejectedListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaxiRouteListViewAdapter extends ArrayAdapter<Route> {
    private static int LIST_POSITION = 1;

    Context context;
    ArrayList<Route> routeList;
    SimpleDateFormat formatter;

    Route clickedRoute;

    /**
     * The superclass gets `objects`, but rows come from a separate copy, so later changes to the
     * caller's list are not seen. The `Route` objects themselves are shared.
     */
    public TaxiRouteListViewAdapter(Context context, int resource, List<Route> objects) {
        super(context, resource, objects);
        this.context = context;
        routeList = new ArrayList<>();
        routeList.addAll(objects);
        formatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
    }

    /**
     * None of these list overrides calls the superclass, so no change notification is sent.
     * Callers must call `notifyDataSetChanged()` afterwards for the list to redraw.
     */
    public void add(Route onenRoute) {
        this.routeList.add(onenRoute);
    }

    public void addAll(Collection<? extends Route> routes) {
        this.routeList.addAll(routes);
    }

    public void clear() {
        this.routeList.clear();
    }

    @Override
    public int getCount() {
        return this.routeList.size();
    }

    public Route getItem(int position) {
        return this.routeList.get(position);
    }

    /**
     * Uses the route's own id, so an id stays with its route when rows shift position.
     */
    public long getItemId(int position) {
        return this.routeList.get(position).getId();
    }

    /**
     * Matches with `Route.equals` and returns -1 when the route is not in the list.
     */
    public int getPosition(Route item) {
        return this.routeList.indexOf(item);
    }

    /**
     * Removes only the first equal route, if any.
     */
    public void remove(Route onenRoute) {
        this.routeList.remove(onenRoute);
    }

    /**
     * Compares the raw status string with each `OrderStatusType` constant's `toString()` and
     * returns the matching localized string. A null or unknown status gives an empty string.
     */
    private String getStatusTranslated(String status) {
        return OrderStatusType.WAITING.toString().equals(status) ?
                context.getString(R.string.waiting) :
                OrderStatusType.ACCEPTED.toString().equals(status) ?
                        context.getString(R.string.accepted) :
                        OrderStatusType.SUSPENDED.toString().equals(status) ?
                                context.getString(R.string.suspended) :
                                OrderStatusType.RANKABLE.toString().equals(status) ?
                                        context.getString(R.string.rankable) :
                                        OrderStatusType.ENDED.toString().equals(status) ?
                                                context.getString(R.string.ended)
                                                : "";
    }

    /**
     * A status that matches none of the five constants leaves the colour unchanged. A recycled row
     * then keeps the colour of the route it last showed. `RANKABLE` uses the same colour as the
     * rank badge background.
     */
    private void setStatusTextViewTextColor(String status, TextView statusTextView) {
        if (OrderStatusType.WAITING.toString().equals(status)) {
            statusTextView.setTextColor(Color.RED);
        }

        if (OrderStatusType.ACCEPTED.toString().equals(status)) {
            statusTextView.setTextColor(Color.GREEN);
        }

        if (OrderStatusType.SUSPENDED.toString().equals(status)) {
            statusTextView.setTextColor(Color.RED);
        }

        if (OrderStatusType.RANKABLE.toString().equals(status)) {
            statusTextView.setTextColor(Color.parseColor("#FFAD12"));
        }

        if (OrderStatusType.ENDED.toString().equals(status)) {
            statusTextView.setTextColor(Color.BLACK);
        }
    }

    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteViewHolder holder = null;
        final Route route = routeList.get(position);
        clickedRoute = route;
        // A new row is inflated only when there is no view to recycle; otherwise the holder stored
        // by the previous bind is reused.
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.route_list_item_header, null);
            holder = new RouteViewHolder();
            holder.position = position;

            holder.routeId = (TextView) convertView.findViewById(R.id.routeListId);
            holder.routeAddressStartTextView = (TextView) convertView
                    .findViewById(R.id.routeListAddressFromTextView);
            holder.routeStartDateTextView = (TextView) convertView
                    .findViewById(R.id.routeListStartDateTextView);
            holder.routeAddressToTextView = (TextView) convertView
                    .findViewById(R.id.routeListAddressToTextView);
            holder.routeStatusTextView = (TextView) convertView
                    .findViewById(R.id.routeListStatusTextView);
            holder.routeTaxiAccountUsernameTextView = (TextView) convertView
                    .findViewById(R.id.routeListTaxiUserName);
            holder.routeRejectButton = (Button) convertView.findViewById(R.id.routeListReject);
            holder.routeRankButton = (Button) convertView.findViewById(R.id.routeListRank);
            holder.routeUserImageView = (ImageView) convertView
                    .findViewById(R.id.routeUserImageView);
            holder.routeTaxiRatingBar = (SizeableRatingBar) convertView
                    .findViewById(R.id.routeListRatingBar);
            holder.routeCommentTextView = (TextView) convertView
                    .findViewById(R.id.routeListCommentTextView);
            // The badge is attached to the profile image view and is created once per inflated
            // row, not on each bind.
            holder.rankBadgeView = new BadgeView(context, holder.routeUserImageView);
            holder.rankBadgeView.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
            holder.rankBadgeView.setBadgeBackgroundColor(Color.parseColor("#FFAD12"));
            holder.routeListLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.routeListLayout);
            // The rating bar is drawn in a software layer on API levels above Honeycomb (11).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                holder.routeTaxiRatingBar.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
            }
        } else {
            holder = (RouteViewHolder) convertView.getTag();
        }

        // Every field below is set on each bind, so a recycled view does not keep values from the
        // route it showed before.
        holder.routeId.setText("Utazás azonosító: " + Long.toString(route.getId()));

        holder.routeAddressStartTextView.setText(route.getStartAddress().getFullAddress());
        // Uses the `yyyy.MM.dd HH:mm:ss` pattern set in the constructor; a null start date is not
        // handled here.
        holder.routeStartDateTextView.setText(formatter.format(route.getStartDate()));
        if (route.getEndAddress() != null) {
        }
        // The destination view is hidden for every row.
        holder.routeAddressToTextView.setVisibility(View.GONE);

        if (route.getUserAccount() != null) {
            holder.routeTaxiAccountUsernameTextView.setText(route.getUserAccount().getName());
        } else {
            holder.routeTaxiAccountUsernameTextView.setText(context
                    .getString(R.string.no_taxi_chosen));
        }

        // The picture is loaded through the current activity's image loader, so a loader is needed
        // at bind time. With no account, no profile picture or no current activity, the
        // placeholder drawable is set instead. Setting it in each branch keeps an old picture off
        // a recycled row.
        if (route.getUserAccount() != null) {
            if (route.getUserAccount().getProfilePic() != null) {
                String pictureUrl = BestTaxiRequestUrlFactory.getInstance(context)
                        .getMiniPictureUrl(route.getUserAccount().getProfilePic().getImageId());
                BaseActivity currentActivity = ((BestTaxiApplication) context
                        .getApplicationContext()).getCurrentActivity();
                if (currentActivity != null) {
                    currentActivity.getImageLoader().displayImage(pictureUrl, holder.routeUserImageView);
                } else {
                    holder.routeUserImageView.setImageResource(R.drawable.utas_nincs_kep);
                }
            } else {
                // Empty picture for no profile picture
                holder.routeUserImageView.setImageResource(R.drawable.utas_nincs_kep);
            }
        } else {
            holder.routeUserImageView.setImageResource(R.drawable.utas_nincs_kep);
        }

        holder.routeStatusTextView.setText(getStatusTranslated(route.getOrderStatus()));
        setStatusTextViewTextColor(route.getOrderStatus(), holder.routeStatusTextView);

        // The position is stored as the button tag and read back at click time, so the listener
        // finds the route the row shows now.
        holder.routeRejectButton.setTag(position);
        holder.routeRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    int position = (int) v.getTag();
                    clickedRoute = routeList.get(position);
                    BaseActivity currentActivity = ((BestTaxiApplication) context
                            .getApplicationContext()).getCurrentActivity();
                    // The dialog opens only when the current activity is a `UserMainActivity`
                    // whose current fragment implements `IRouteRejectedListener`. That fragment is
                    // passed along with the request code; otherwise the click does nothing.
                    if (currentActivity != null && currentActivity instanceof UserMainActivity) {
                        UserMainActivity currentMainAcitvity = (UserMainActivity) currentActivity;
                        Fragment currentFragment = currentMainAcitvity.getCurrentFragment();
                        if (currentFragment != null && currentFragment instanceof IRouteRejectedListener) {
                            RouteRejectedDialogFragment.show(
                                    currentActivity,
                                    currentFragment,
                                    UserRouteFragment.ROUTE_REJECTED_DIALOG_REQUEST_CODE, clickedRoute);

                        }
                    }

                }
            }
        });

        // Unlike `getStatusTranslated`, this call needs a non-null status: a null would throw
        // here. Exactly one of the two buttons is visible per row.
        if (route.getOrderStatus().equals(OrderStatusType.RANKABLE.toString())) {
            holder.routeRejectButton.setVisibility(View.GONE);
            holder.routeRankButton.setVisibility(View.VISIBLE);
        } else {
            holder.routeRankButton.setVisibility(View.GONE);
            holder.routeRejectButton.setVisibility(View.VISIBLE);
        }

        holder.routeRankButton.setTag(position);
        holder.routeRankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    int position = (int) v.getTag();
                    clickedRoute = routeList.get(position);

                    Intent rankIntent = new Intent(context, TaxiRankActivity.class);
                    // The context may not be an `Activity`, and starting an activity from a
                    // non-activity context needs `FLAG_ACTIVITY_NEW_TASK`.
                    rankIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The route travels as an intent extra, so `Route` must be `Serializable` or
                    // `Parcelable` for this overload to apply.
                    rankIntent.putExtra("routeToBeRanked", clickedRoute);
                    context.startActivity(rankIntent);
                }
            }
        });

        // Only a positive rank is shown as a number, with at most one decimal: 3.76 gives "3.8"
        // and 4.0 gives "4". No account or a rank of zero or less shows "-". The rating bar falls
        // back to 0 in the same no-account case.
        if (route.getUserAccount() != null && route.getUserAccount().getCurrentRank() > 0) {
            String rankString = new DecimalFormat("##.#").format(route.getUserAccount()
                    .getCurrentRank());
            holder.rankBadgeView.setText(rankString);
        } else {
            holder.rankBadgeView.setText("-");
        }
        holder.rankBadgeView.show(true);
        holder.routeTaxiRatingBar.setRating(route.getUserAccount() != null
                ? route.getUserAccount().getCurrentRank() : 0);

        convertView.setTag(holder);
        return convertView;

    }

    /**
     * Joins the plate number and the year in brackets, e.g. plate `ABC-123` and year 2010 give
     * `ABC-123 (2010)`.
     */
    private String getLpnYearString(Car car) {
        StringBuffer lpnYearString = new StringBuffer();
        lpnYearString.append(car.getLicencePlateNumber()).append(" ")
                .append("(" + Integer.toString(car.getYear()) + ")");
        return lpnYearString.toString();
    }

    /**
     * Caches one row's view lookups so recycled rows skip `findViewById`. An instance is created
     * per inflated row and stored in the row's tag.
     */
    private static class RouteViewHolder {
        int position;
        TextView routeAddressStartTextView;
        TextView routeAddressToTextView;
        TextView routeId;
        TextView routeStartDateTextView;
        TextView routeStatusTextView;
        TextView routeTaxiAccountUsernameTextView;
        SizeableRatingBar routeTaxiRatingBar;
        ImageView routeUserImageView;
        TextView routeCommentTextView;
        Button routeRejectButton;
        Button routeRankButton;
        View expandView;
        LinearLayout routeListLinearLayout;
        BadgeView rankBadgeView;
    }
}
