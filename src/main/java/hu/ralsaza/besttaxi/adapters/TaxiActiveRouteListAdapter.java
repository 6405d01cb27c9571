/*
 * Binds a list of Route objects to the rows of an active-route list, and keeps its own copy of the
 * routes, which every read and write of the adapter uses. getView inflates or reuses a row and
 * caches its child views in a RouteViewHolder stored as the row tag. It then fills in the
 * passenger name, start address, date, rank badge, picture and action buttons, according to the
 * route's order status and the screen orientation. The buttons carry their row position as a tag,
 * so a click looks the route up again in the list and either opens TaxiRankActivity or sends a
 * route-accept request. When a route carries rank info JSON, initUserRankHistory fills the
 * passenger's counters and up to five rating and comment pairs inside the row.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hu.ralsaza.besttaxi.util.C;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.readystatesoftware.viewbadger.BadgeView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;
import hu.ralsaza.besttaxi.activities.taxi.TaxiRankActivity;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaxiActiveRouteListAdapter extends ArrayAdapter<Route> {
    private static int LIST_POSITION = 1;
    /**
     * Icons loaded once in the constructor; the same Drawable instances are set on the buttons of
     * every row that needs them.
     */
    Drawable acceptDrawable, rateDrawable, rejectDrawable;
    /**
     * The adapter's own copy of the routes; all overrides below read and change this list, not the
     * list handed to the superclass.
     */
    ArrayList<Route> routeList;
    Context context;
    /**
     * Button labels used in landscape for rankable and waiting routes.
     */
    String rankStr, jobStr;
    /**
     * Set to the last route bound by getView, and overwritten by a button click with the route
     * that click resolved.
     */
    Route clickedRoute;
    /**
     * Formats the passenger's current rank with at most one fraction digit.
     */
    DecimalFormat df;
    SimpleDateFormat formatter;

    public TaxiActiveRouteListAdapter(Context context, int resourceId, List<Route> routeArr) {
        super(context, resourceId, routeArr);
        this.context = context;

        // Because of the copy, later changes to the caller's list don't reach this adapter and
        // changes here don't reach the caller.
        this.routeList = new ArrayList<Route>();
        this.routeList.addAll(routeArr);

        acceptDrawable = context.getResources().getDrawable(R.drawable.elvallal_ikon);
        rateDrawable = context.getResources().getDrawable(R.drawable.ertekel_ikon);
        rejectDrawable = context.getResources().getDrawable(R.drawable.delete);
        rankStr = context.getString(R.string.rank);
        jobStr = context.getString(R.string.job_accept);

        df = new DecimalFormat("##.#");
        formatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
    }

    /**
     * add, addAll, clear and remove change only routeList and don't call super, so
     * notifyDataSetChanged is not triggered; the caller must call it for the list to redraw.
     */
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
        // The row id is the route's own id, so it follows the route rather than its position.
        return routeList.get(position).getId();
    }

    @Override
    public int getPosition(Route route) {
        // indexOf compares with Route.equals and gives -1 when the route isn't in the list.
        return routeList.indexOf(route);
    }

    @Override
    public void remove(Route route) {
        routeList.remove(route);
    }

    /**
     * Caches the child views of one row so a recycled row skips findViewById; getView stores it as
     * the row tag after binding.
     */
    private static class RouteViewHolder {
        TextView routeId;
        TextView routeAddressStartTextView;
        TextView routeAddressToTextView;
        TextView routeStartDateTextView; // Indulási dátum
        TextView routeStatusTextView; // Fuvar állapota
        Button routeListTaxiButton;
        ImageView userImageView;
        boolean firstShown = true;
        BadgeView rankBadgeView;
        ImageButton routeTopImageButton;
        TextView routeCommentTextView;

        View expandView;
        TextView passengerNotAppearCount;
        TextView passengerRejectedRouteCount;
        TextView passengerSuccessRouteCount;
        SizeableRatingBar rateBar1;
        SizeableRatingBar rateBar2;
        SizeableRatingBar rateBar3;
        SizeableRatingBar rateBar4;
        SizeableRatingBar rateBar5;

        TextView commentTextView1;
        TextView commentTextView2;
        TextView commentTextView3;
        TextView commentTextView4;
        TextView commentTextView5;

        int position;
    }

    /**
     * Fills the passenger history block under convertView from userRank: three counters and the
     * first five entries of its ranks array, as rating bar and comment pairs. The views are looked
     * up on each call, so any view holding these ids works. A null userRank leaves them all as
     * they were and only triggers a redraw.
     */
    public void initUserRankHistory(View convertView, JsonObject userRank) {
        TextView commentTextView1 = (TextView) convertView.findViewById(R.id.passengerCommentTextView1);
        TextView commentTextView2 = (TextView) convertView.findViewById(R.id.passengerComment2);
        TextView commentTextView3 = (TextView) convertView.findViewById(R.id.passengerComment3);
        TextView commentTextView4 = (TextView) convertView.findViewById(R.id.passengerComment4);
        TextView commentTextView5 = (TextView) convertView.findViewById(R.id.passengerComment5);

        SizeableRatingBar rateBar1 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar1);
        SizeableRatingBar rateBar2 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar2);
        SizeableRatingBar rateBar3 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar3);
        SizeableRatingBar rateBar4 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar4);
        SizeableRatingBar rateBar5 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar5);

        TextView passengerNotAppearCount = (TextView) convertView.findViewById(R.id.passengerDgasRouteCount);
        TextView passengerSuccessRouteCount = (TextView) convertView.findViewById(R.id.passengerSuccessRouteCount);
        TextView passengerRejectedRouteCount = (TextView) convertView.findViewById(R.id.passengerRejectedRouteCount);

        // On API levels above Honeycomb the rating bars are drawn in a software layer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            rateBar1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            rateBar2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            rateBar3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            rateBar4.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            rateBar5.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (userRank != null) {

            // The counters come from the keys stornoed, notThere and done and are shown as plain
            // integers.
            int rejectedPassengerRoute = JsonHelper.getInt(userRank, "stornoed");
            int notAppearPassengerRoute = JsonHelper.getInt(userRank, "notThere");
            int successPassengerRoute = JsonHelper.getInt(userRank, "done");

            passengerNotAppearCount.setText(Integer.toString(notAppearPassengerRoute));
            passengerSuccessRouteCount.setText(Integer.toString(successPassengerRoute));
            passengerRejectedRouteCount.setText(Integer.toString(rejectedPassengerRoute));

            JsonArray ranks = JsonHelper.getJsonArray(userRank, "ranks");
            // The loop bound is JsonHelper's length for the same ranks key, not ranks.size().
            int rankNumber = JsonHelper.getJsonArrayLength(userRank, "ranks");

            // Entry i goes to slot i+1. With seven ranks, entries 0 to 4 are shown and 5 and 6
            // fall to default and are dropped. With three ranks, slots 4 and 5 keep the values
            // they already had.
            for (int i = 0; i < rankNumber; i++) {
                JsonObject rankObject = ranks.get(i).getAsJsonObject();
                String currentComment = JsonHelper.getString(rankObject, "comment");
                float currentRank = JsonHelper.getFloat(rankObject, "rank");
                switch (i) {
                    case 0:
                        rateBar1.setRating(currentRank);
                        commentTextView1.setText(currentComment);
                        break;
                    case 1:
                        rateBar2.setRating(currentRank);
                        commentTextView2.setText(currentComment);
                        break;
                    case 2:
                        rateBar3.setRating(currentRank);
                        commentTextView3.setText(currentComment);
                        break;
                    case 3:
                        rateBar4.setRating(currentRank);
                        commentTextView4.setText(currentComment);
                        break;
                    case 4:
                        rateBar5.setRating(currentRank);
                        commentTextView5.setText(currentComment);
                        break;
                    default:
                        break;
                }
            }

        }

        // Requests a redraw of the updated block.
        convertView.invalidate();
    }

    /**
     * Binds the route at position to a new or recycled row and returns it. Every field a recycled
     * row might carry over from another route is written again here, except where a branch below
     * sets only part of it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Route route = routeList.get(position);
        // clickedRoute tracks the most recently bound row, which is not necessarily the one on
        // screen or the one the user touches.
        clickedRoute = route;
        RouteViewHolder holder = null;

        // A fresh row is inflated without a parent, and all child views are looked up once into a
        // new holder; otherwise the holder saved as the tag by an earlier call is reused.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.taxi_active_route_list_item_header, null);
            holder = new RouteViewHolder();
            holder.position = position;
            holder.routeId = (TextView) convertView.findViewById(R.id.routeListId);
            holder.routeAddressStartTextView = (TextView) convertView.findViewById(R.id.routeListAddressFromTextView);
            holder.routeStartDateTextView = (TextView) convertView.findViewById(R.id.routeListStartDateTextView);
            holder.routeStatusTextView = (TextView) convertView.findViewById(R.id.routeListStatusTextView);
            holder.routeListTaxiButton = (Button) convertView.findViewById(R.id.routeListTaxiButton);
            holder.routeAddressToTextView = (TextView) convertView.findViewById(R.id.routeListAddressToTextView);
            holder.userImageView = (ImageView) convertView.findViewById(R.id.userImageView);
            // The badge is attached to the user image at its bottom right and is created once per
            // inflated row.
            holder.rankBadgeView = new BadgeView(context, holder.userImageView);
            holder.rankBadgeView.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
            holder.rankBadgeView.setBadgeBackgroundColor(Color.parseColor("#ffad12"));
            holder.routeTopImageButton = (ImageButton) convertView.findViewById(R.id.routeListTopImageButton);
            holder.routeCommentTextView = (TextView) convertView.findViewById(R.id.routeListCommentTextView);
            holder.passengerNotAppearCount = (TextView) convertView.findViewById(R.id.passengerDgasRouteCount);
            holder.passengerSuccessRouteCount = (TextView) convertView.findViewById(R.id.passengerSuccessRouteCount);
            holder.passengerRejectedRouteCount = (TextView) convertView.findViewById(R.id.passengerRejectedRouteCount);
            holder.commentTextView1 = (TextView) convertView.findViewById(R.id.passengerCommentTextView1);
            holder.commentTextView2 = (TextView) convertView.findViewById(R.id.passengerComment2);
            holder.commentTextView3 = (TextView) convertView.findViewById(R.id.passengerComment3);
            holder.commentTextView4 = (TextView) convertView.findViewById(R.id.passengerComment4);
            holder.commentTextView5 = (TextView) convertView.findViewById(R.id.passengerComment5);
            holder.expandView = convertView.findViewById(R.id.routeListLayout);
            holder.rateBar1 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar1);
            holder.rateBar2 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar2);
            holder.rateBar3 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar3);
            holder.rateBar4 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar4);
            holder.rateBar5 = (SizeableRatingBar) convertView.findViewById(R.id.passengerRankBar5);

            // Same software-layer setting as in initUserRankHistory, done once per inflated row.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                holder.rateBar1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.rateBar2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.rateBar3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.rateBar4.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.rateBar5.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        } else {
            holder = (RouteViewHolder) convertView.getTag();
        }

        // The routeId view shows the passenger's account name.
        holder.routeId.setText(route.getUserAccount().getName());

        // A missing start address is written as empty text, so a recycled row doesn't keep the
        // previous route's address.
        if (route.getStartAddress() != null)
            holder.routeAddressStartTextView.setText(route.getStartAddress().getFullAddress());
        else
            holder.routeAddressStartTextView.setText("");
        // Formatted with the year.month.day hour:minute:second pattern set in the constructor.
        holder.routeStartDateTextView.setText(formatter.format(route.getStartDate()));
        holder.routeStatusTextView.setText(getStatusTranslated(route.getOrderStatus()));
        setStatusTextViewTextColor(route.getOrderStatus(),holder.routeStatusTextView);

        // RANKABLE uses the rate icon and WAITING the accept icon. In landscape the side button
        // shows the icon with a label and the top image button is hidden; in portrait the side
        // button is hidden and the top image button shows the icon alone.
        if (route.getOrderStatus().equals(OrderStatusType.RANKABLE.toString())) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.routeListTaxiButton.setCompoundDrawablesWithIntrinsicBounds(rateDrawable, null, null, null);
                holder.routeListTaxiButton.setText(rankStr);
                holder.routeTopImageButton.setVisibility(View.GONE);
            }
            else {
                holder.routeListTaxiButton.setVisibility(View.GONE);
                holder.routeTopImageButton.setVisibility(View.VISIBLE);
                holder.routeTopImageButton.setImageDrawable(rateDrawable);
            }
        }
        else if (route.getOrderStatus().equals(OrderStatusType.WAITING.toString())) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.routeListTaxiButton.setVisibility(View.VISIBLE);
                holder.routeListTaxiButton.setCompoundDrawablesWithIntrinsicBounds(acceptDrawable, null, null, null);
                holder.routeTopImageButton.setVisibility(View.GONE);
                holder.routeListTaxiButton.setText(jobStr);
            }
            else {
                holder.routeTopImageButton.setVisibility(View.VISIBLE);
                holder.routeTopImageButton.setImageDrawable(acceptDrawable);
                holder.routeListTaxiButton.setVisibility(View.GONE);
            }
        }
        else if (route.getOrderStatus().equals(OrderStatusType.ACCEPTED.toString())) {
            // For ACCEPTED only the reject icon is set, above the button text; the button's
            // visibility and text stay as the row had them.
            holder.routeListTaxiButton.setCompoundDrawablesWithIntrinsicBounds(null, rejectDrawable, null, null);
        }

        // A rank of 0 or below shows a dash; otherwise the ##.# pattern turns 4.0 into "4" and
        // 3.67 into "3.7".
        if (route.getUserAccount().getCurrentRank() <= 0)
            holder.rankBadgeView.setText("-");
        else
            holder.rankBadgeView.setText(df.format(route.getUserAccount().getCurrentRank()));
        // The badge is shown for every route, with either the dash or the number.
        holder.rankBadgeView.setTextColor(Color.BLACK);
        holder.rankBadgeView.show();
        // Status text and color are set above, then the view is hidden.
        holder.routeStatusTextView.setVisibility(View.GONE);

        String url = null;

        // The mini picture URL is built from the picture's image id and loaded through the image
        // loader of the application's current activity; with no picture, or no current activity,
        // the placeholder image is shown.
        if(route.getUserAccount().getProfilePic() != null) {
            url = BestTaxiRequestUrlFactory.getInstance(context).getMiniPictureUrl(route.getUserAccount().getProfilePic().getImageId());
            BaseActivity activity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
            if(activity != null)
                activity.getImageLoader().displayImage(url, holder.userImageView);
            else
                holder.userImageView.setImageResource(R.drawable.utas_nincs_kep);

        } else {
            holder.userImageView.setImageResource(R.drawable.utas_nincs_kep);
        }
        // The position is stored on the button, so the listener looks the route up in routeList at
        // click time instead of capturing it.
        holder.routeListTaxiButton.setTag(position);

        // A new listener replaces the previous one on every bind.
        holder.routeListTaxiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When OnClickHelper.occupy() returns false, the click is ignored.
                if(!OnClickHelper.occupy())
                    return;

                int clickedIndex = (Integer) v.getTag();
                clickedRoute = routeList.get(clickedIndex);
                BaseActivity activity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
                if (clickedRoute.getOrderStatus().equals(OrderStatusType.RANKABLE.toString())) {
                    Intent intent = new Intent(context, TaxiRankActivity.class);
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The whole route goes along as an extra under the key routeToBeRanked.
                    intent.putExtra("routeToBeRanked", clickedRoute);
                    context.startActivity(intent);
                }
                else if (clickedRoute.getOrderStatus().equals(OrderStatusType.WAITING.toString())) {
                    // A waiting route is accepted by building the accept request for it and
                    // running it with the ROUTEACCEPT type.
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getRouteAcceptRequest(clickedRoute), context, BestTaxiRequestType.ROUTEACCEPT);
                }
                else if (clickedRoute.getOrderStatus().equals(OrderStatusType.ACCEPTED.toString())) {

                }
            }
        });

        holder.routeTopImageButton.setTag(position);
        // Same click handling as routeListTaxiButton, for the top image button used in portrait.
        holder.routeTopImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!OnClickHelper.occupy())
                    return;

                int clickedIndex = (Integer) v.getTag();
                clickedRoute = routeList.get(clickedIndex);
                BaseActivity activity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
                if (clickedRoute.getOrderStatus().equals(OrderStatusType.RANKABLE.toString())) {
                    Intent intent = new Intent(context, TaxiRankActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("routeToBeRanked", clickedRoute);
                    context.startActivity(intent);
                }
                else if (clickedRoute.getOrderStatus().equals(OrderStatusType.WAITING.toString())) {
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getRouteAcceptRequest(clickedRoute), context, BestTaxiRequestType.ROUTEACCEPT);
                }
                else if (clickedRoute.getOrderStatus().equals(OrderStatusType.ACCEPTED.toString())) {

                }
            }
        });

        // The comment row appears only for a non-null, non-empty comment; hiding it otherwise also
        // keeps a recycled row from showing an old comment.
        if (route.getComment() != null && !route.getComment().equals("")) {
            holder.routeCommentTextView.setText(route.getComment());
            holder.routeCommentTextView.setVisibility(View.VISIBLE);
        } else {
            holder.routeCommentTextView.setVisibility(View.GONE);
        }

        if (route.getEndAddress() != null) {
        }
        // The destination view is hidden for every route.
        holder.routeAddressToTextView.setVisibility(View.GONE);

        // Rank history is filled only when rank info exists, and the view lookups are scoped to
        // routeListLayout.
        if(route.getRankInfoJson() != null) {
            initUserRankHistory(holder.expandView, route.getRankInfoJson());
        }

        // Setting the tag after binding lets a later call that gets this row as convertView
        // retrieve the holder.
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Maps each known status string to a fixed label by comparing it with the OrderStatusType
     * names; null or an unknown status gives an empty string.
     */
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

    /**
     * Picks a text color per status by comparing with the OrderStatusType names; null or an
     * unknown status leaves the color as it was.
     */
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
