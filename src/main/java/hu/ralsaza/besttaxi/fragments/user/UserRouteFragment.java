/*
 * Shows the user's route orders in a pull-to-refresh list with two sections: active routes
 * (waiting plus accepted) without a header, then rankable routes under a captioned divider. Server
 * responses come in through onRequestFinished. A full-list response is parsed by
 * RouteGetAllAsyncTask and a poll response by RoutePollAsyncTask; both fill shared list fields and
 * flags off the main thread, then refresh the adapters in onPostExecute. Reloading and polling are
 * driven through the hosting UserMainActivity. Suspended routes found by a poll raise a
 * confirmation dialog whose positive button sends a suspend-confirm request, and a rejected route
 * is removed locally before a storno request is sent.
 */
package hu.ralsaza.besttaxi.fragments.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.progressfragment.SherlockProgressFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity;
import hu.ralsaza.besttaxi.activities.user.UserRankActivity;
import hu.ralsaza.besttaxi.adapters.RouteListViewAdapter;
import hu.ralsaza.besttaxi.adapters.SectionedAdapter;
import hu.ralsaza.besttaxi.animations.ExpandAnimation;
import hu.ralsaza.besttaxi.core.preferences.PreferenceClient;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.enums.SuspendCause;
import hu.ralsaza.besttaxi.interfaces.IRouteRejectedListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import java.util.ArrayList;

/**
 * Receives dialog button callbacks, route-rejection callbacks and request results, all dispatched
 * by the request type or request code.
 */
public class UserRouteFragment extends SherlockProgressFragment implements ISimpleDialogListener, IRouteRejectedListener,
        BestTaxiRequestActivityListener {

    /**
     * Set by the view injector during onCreateView and used from onActivityCreated onward to
     * attach listeners and the adapter.
     */
    PullToRefreshListView userRouteListView;

    /**
     * Refilled by the async tasks in doInBackground, which runs off the main thread, and read in
     * onPostExecute to fill the adapters; the poll task updates only the active list.
     */
    ArrayList<Route> allActiveRouteList = new ArrayList<Route>();
    ArrayList<Route> allRankableRouteList = new ArrayList<Route>();

    /**
     * Only used for status checks until onRequestFinished replaces it; an AsyncTask instance can
     * be executed only once, so every response that is parsed gets a new instance.
     */
    RouteGetAllAsyncTask getAllAsyncTask = new RouteGetAllAsyncTask();
    RoutePollAsyncTask pollAsyncTask = new RoutePollAsyncTask();


    RouteListViewAdapter adapterAllActiveRoute;
    RouteListViewAdapter adapterAllRankableRoute;

    SectionedAdapter sectionAdapter;

    LayoutInflater layoutInflater;

    Context context;

    /**
     * First accepted route of the latest response, or null when there is none; the poll task
     * compares it with the first suspended route.
     */
    Route currentAcceptedRoute;
    /**
     * First suspended route of the latest poll, sent with the suspend-confirm request when the
     * dialog is confirmed, and cleared after the server reports it saved.
     */
    Route currentSuspendedRoute;
    BaseActivity parentActivity;

    PreferenceClient preferenceClient;

    /**
     * Message text for the suspension dialog, rebuilt on each poll and read later on the main
     * thread.
     */
    StringBuilder suspendedStringBuilder;

    public final static int ROUTE_REJECTED_DIALOG_REQUEST_CODE = 771;

    boolean FIRST_START = true;

    /**
     * Used as both the target and the request code of the two suspension dialogs, and matched in
     * onPositiveButtonClicked.
     */
    private static int ROUTE_SUSPENDED_DIALOG_REQUEST_CODE = 51512;

    /**
     * True while the last parsed response held an accepted route; the change from true to no
     * accepted routes triggers one full reload.
     */
    private boolean hasRoute = false;
    /**
     * Keeps the suspension dialog from being shown again until its positive button has been
     * pressed.
     */
    private boolean isRouteSuspendedDialogShown = false;

    /**
     * Set by the poll task when waiting or accepted routes exist, and cleared only when an
     * accepted route disappears; onPause and onStop end the user poll only while it is true.
     */
    private boolean hasActiveRoute = false;

    public UserRouteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_user_route, null);

        // Must run before onActivityCreated, which attaches listeners to the injected list view.
        ButterKnife.inject(this, v);

        // Kept for the section header views created later by sectionAdapter.
        this.layoutInflater = inflater;

        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        parentActivity = (BaseActivity) getActivity();
        // The application context is used for toasts, strings, adapters and for starting
        // UserRankActivity, which is why that intent needs FLAG_ACTIVITY_NEW_TASK.
        context = getActivity().getApplicationContext();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu handling goes to the host activity when one is attached.
        return parentActivity != null ? parentActivity.onOptionsItemSelected(item)
                : super.onOptionsItemSelected(item);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every section header is the same divider layout; caption and index are ignored, and a
        // recycled convertView is returned unchanged.
        sectionAdapter = new SectionedAdapter() {
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                if (convertView == null) {
                   convertView = layoutInflater.inflate(R.layout.route_list_divider, null);
                }
                return convertView;
            }
        };

        // A pull gesture asks the activity to reload all orders; the spinner stops when
        // RouteGetAllAsyncTask calls onRefreshComplete.
        userRouteListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(parentActivity != null && parentActivity instanceof UserMainActivity) {
                    ((UserMainActivity)parentActivity).getAllRouteOrders();
                }
            }
        });

        userRouteListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // The click is handled only when OnClickHelper.occupy() returns true; otherwise it
                // is ignored.
                if(OnClickHelper.occupy()) {
                    Route route = (Route) adapterView.getItemAtPosition(position);
                    // Statuses are compared by their string forms, so any status other than
                    // RANKABLE takes the expand branch.
                    if (!route.getOrderStatus().toString().equals(OrderStatusType.RANKABLE.toString())) {
                        // Non-rankable routes only expand their details
                        final View listLayout = itemView.findViewById(R.id.routeListLayout);
                        // Expands or collapses the route detail layout over 500 ms without leaving
                        // the list.
                        listLayout.startAnimation(new ExpandAnimation(listLayout, 500));

                        return;
                    }

                    // Running parse tasks and polling are stopped before the rank screen opens, so
                    // no list update or poll continues behind it.
                    if (getAllAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                        getAllAsyncTask.cancel(true);
                    }

                    if (pollAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                        pollAsyncTask.cancel(true);
                    }

                    if (parentActivity != null && parentActivity instanceof UserMainActivity) {
                        ((UserMainActivity) parentActivity).endUserPoll();
                    }

                    // The route travels as the "routeToBeRanked" extra, so Route must be
                    // Serializable or Parcelable for this putExtra call to compile.
                    Intent intent = new Intent(context, UserRankActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("routeToBeRanked", route);
                    context.startActivity(intent);
                }
            }
        });

        // Shows the progress view until a parsed response calls setContentShown(true).
        this.setContentShown(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Orders are reloaded on every resume, and the progress view is shown again until they
        // arrive.
        if(parentActivity != null && parentActivity instanceof UserMainActivity) {
            ((UserMainActivity)parentActivity).getAllRouteOrders();
        }
        this.setContentShown(false);
    }

    @Override
    public void onPause() {
        // Polling is ended here only while hasActiveRoute is true.
        if(hasActiveRoute && parentActivity != null && parentActivity instanceof UserMainActivity) {
            ((UserMainActivity)parentActivity).endUserPoll();
        }
        super.onPause();

    }

    @Override
    public void onStop() {
        if(hasActiveRoute && parentActivity != null && parentActivity instanceof UserMainActivity) {
            ((UserMainActivity)parentActivity).endUserPoll();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject response) {
        // ROUTEREJECT is the type given to the suspend-confirm request sent from
        // onPositiveButtonClicked; when "saved" is true the suspended route is dropped and all
        // orders are reloaded.
        if(BestTaxiRequestType.ROUTEREJECT.equals(requestType) && response != null) {
            if(JsonHelper.getBoolean(response, "saved")) {
                ToastHelper.showToast(R.string.saved, context);
                if(parentActivity != null) {
                    currentSuspendedRoute = null;
                    ((UserMainActivity)parentActivity).getAllRouteOrders();
                }
            } else {
                ToastHelper.showToast(R.string.server_error, context);
            }
        }

        // Result of the storno sent by onRouteRejected: a missing "saved" key shows a server
        // error, false shows that the route cannot be cancelled, and true reloads the orders.
        if(BestTaxiRequestType.ROUTESTORNO.equals(requestType)) {
            if(response.get("saved") != null) {
                if(response.get("saved").getAsBoolean()) {
                    ToastHelper.showToast(R.string.deleted, context);
                    if(parentActivity != null && parentActivity instanceof UserMainActivity) {
                        ((UserMainActivity)parentActivity).getAllRouteOrders();
                    }
                } else {
                    ToastHelper.showToast(R.string.route_cannot_canceled, context);
                }
            } else {
                ToastHelper.showToast(R.string.server_error, context);
            }
        }

        // Each poll response is parsed by a new RoutePollAsyncTask.
        if (BestTaxiRequestType.SERVICEROUTEUPDATE.equals(requestType) && response != null) {
            if (!pollAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                pollAsyncTask.cancel(true);
            }
            pollAsyncTask = new RoutePollAsyncTask();
            pollAsyncTask.execute(response);
        }

        // A get-all response that arrives while an earlier one is still being parsed is dropped,
        // not queued; for example, two quick pull-to-refreshes may parse only the first result.
        if (BestTaxiRequestType.ROUTEGETALL.equals(requestType) && response != null) {
            if(!getAllAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getAllAsyncTask = new RouteGetAllAsyncTask();
                getAllAsyncTask.execute(response);
            }
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only the suspension dialog is handled; clearing the flag lets a later suspension show a
        // new dialog.
        if(requestCode == ROUTE_SUSPENDED_DIALOG_REQUEST_CODE) {
            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory
                    .getRequestFactory(context).getSuspendConfirmRequest(currentSuspendedRoute), context, BestTaxiRequestType.ROUTEREJECT);
            isRouteSuspendedDialogShown = false;
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Parses the waiting, accepted and rankable route arrays of a full-list response and rebuilds
     * both list sections.
     */
    private class RouteGetAllAsyncTask extends AsyncTask<JsonObject, Void, Boolean> {
        @Override
        protected Boolean doInBackground(JsonObject... responses) {

            JsonObject response = responses[0];

            JsonArray waitingRouteArray = JsonHelper.getJsonArray(response, "routeWaitingList");

            final ArrayList<Route> newWaitingList = new ArrayList<Route>();

            for (JsonElement element : waitingRouteArray) {
                Route newRoute = Route.fromJson(element.getAsJsonObject());
                newWaitingList.add(newRoute);
            }

            final ArrayList<Route> newAcceptedList = new ArrayList<Route>();
            JsonArray acceptedRouteArray = JsonHelper.getJsonArray(response, "routeAcceptedList");
            for (JsonElement element : acceptedRouteArray) {
                Route newAcceptedRoute = Route.fromJson(element.getAsJsonObject());
                newAcceptedList.add(newAcceptedRoute);
            }

            // Only the first accepted route becomes the current one, even if the response holds
            // several.
            if (newAcceptedList.size() > 0) {
                currentAcceptedRoute = newAcceptedList.get(0);
                hasRoute = true;
                Log.i(getTag(), "GETALLACCEPTED: "+Integer.toString(newAcceptedList.size()));
            } else {
                // A reload is requested only on the change from having an accepted route to having
                // none; hasRoute is cleared so later empty responses do not repeat it.
                if(hasRoute) {
                    if(parentActivity != null && parentActivity instanceof UserMainActivity) {
                        ((UserMainActivity)parentActivity).getAllRouteOrders();
                    }
                    hasRoute = false;
                }
                currentAcceptedRoute = null;
            }
            // The active list holds the waiting routes followed by the accepted ones; for example,
            // 2 waiting and 1 accepted give 3 items, with the accepted route last.
            newWaitingList.addAll(newAcceptedList);

            allActiveRouteList.clear();
            allActiveRouteList.addAll(newWaitingList);

            //RANKABLE:
            newWaitingList.clear();
            // newWaitingList is reused for rankable routes after its contents have been copied
            // into allActiveRouteList.
            JsonArray rankableRouteArray = JsonHelper.getJsonArray(response, "routeRankableList");
            for (JsonElement element : rankableRouteArray) {
                Route rankableRoute = Route.fromJson(element.getAsJsonObject());
                newWaitingList.add(rankableRoute);
            }

            allRankableRouteList.clear();
            allRankableRouteList.addAll(newWaitingList);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The first parsed response creates the adapter over allActiveRouteList; later ones
            // refill the existing adapter.
            if(adapterAllActiveRoute == null) {
                adapterAllActiveRoute = new RouteListViewAdapter(context, R.layout.taxi_active_route_list_item_header, allActiveRouteList);
            } else {
                adapterAllActiveRoute.clear();
                adapterAllActiveRoute.addAll(allActiveRouteList);
                sectionAdapter.notifyDataSetChanged();
            }

            // The sections are built and the list adapter is set only once, when the rankable
            // adapter is first created; the active section comes first with its header disabled.
            if(adapterAllRankableRoute == null) {
                adapterAllRankableRoute = new RouteListViewAdapter(context, R.layout.taxi_active_route_list_item_header, allRankableRouteList);

                SectionedAdapter.Section activeRouteSection = sectionAdapter.new Section();
                activeRouteSection.setAdapter(adapterAllActiveRoute);
                activeRouteSection.setCaption("");
                activeRouteSection.disableHeader();

                SectionedAdapter.Section rankableRouteSection = sectionAdapter.new Section();
                String caption = context.getString(R.string.rankable_routes);
                rankableRouteSection.setAdapter(adapterAllRankableRoute);
                rankableRouteSection.setCaption(caption);

                sectionAdapter.addSection(activeRouteSection);
                sectionAdapter.addSection(rankableRouteSection);


                userRouteListView.setAdapter(sectionAdapter);
            } else {
                adapterAllRankableRoute.clear();
                adapterAllRankableRoute.addAll(allRankableRouteList);
                sectionAdapter.notifyDataSetChanged();
            }
            sectionAdapter.notifyDataSetChanged();
            userRouteListView.refreshDrawableState();
            // Ends the pull-to-refresh indicator whether or not a pull started it.
            userRouteListView.onRefreshComplete();
            // Any exception from setContentShown is ignored so that polling can still start below.
            try {
                UserRouteFragment.this.setContentShown(true);
            } catch (Exception e) {

            }
            // Polling starts after a full list has loaded, unless the activity is already polling.
            if(parentActivity != null && parentActivity instanceof UserMainActivity && !((UserMainActivity)parentActivity).isUserPolling()) {
                ((UserMainActivity)parentActivity).startUserPoll();
            }
        }
    }


    /**
     * Parses a poll response into the active list, flags a suspended accepted route with a dialog,
     * and leaves the rankable list untouched.
     */
    private class RoutePollAsyncTask extends AsyncTask<JsonObject, Void, ArrayList<Route>> {
        @Override
        protected ArrayList<Route> doInBackground(JsonObject... responses) {

            JsonObject response = responses[0];

            JsonArray waitingRouteArray = JsonHelper.getJsonArray(response, "routeWaitingList");

            final ArrayList<Route> newWaitingList = new ArrayList<Route>();

            for (JsonElement element : waitingRouteArray) {
                Route newRoute = Route.fromJson(element.getAsJsonObject());
                newWaitingList.add(newRoute);
            }

            // A waiting route sets hasActiveRoute, but an empty waiting list does not clear it
            // here.
            if(newWaitingList.size() > 0) {
                hasActiveRoute = true;
            }

            final ArrayList<Route> newAcceptedList = new ArrayList<Route>();
            JsonArray acceptedRouteArray = JsonHelper.getJsonArray(response, "routeAcceptedList");
            for (JsonElement element : acceptedRouteArray) {
                Route newAcceptedRoute = Route.fromJson(element.getAsJsonObject());
                newAcceptedList.add(newAcceptedRoute);
            }

            if (newAcceptedList.size() > 0) {
                currentAcceptedRoute = newAcceptedList.get(0);
                hasRoute = true;
                hasActiveRoute = true;
                Log.i(getTag(), "ROUTEPOLLACCEPTED: "+Integer.toString(newAcceptedList.size()));
            } else {
                // Same reload-on-change rule as the get-all task, but it also clears
                // hasActiveRoute, which stops onPause and onStop from ending the poll.
                if(hasRoute) {
                    if(parentActivity != null && parentActivity instanceof UserMainActivity) {
                        ((UserMainActivity)parentActivity).getAllRouteOrders();
                    }
                    hasRoute = false;
                    hasActiveRoute = false;
                }
                currentAcceptedRoute = null;
            }
            newWaitingList.addAll(newAcceptedList);

            final ArrayList<Route> newSuspensionList = new ArrayList<Route>();
            JsonArray suspendedRouteArray = JsonHelper.getJsonArray(response, "routeSuspendedList");
            // Each suspended route adds its cause text, a blank line, the start date, the start
            // address, the end address when there is one, and another blank line.
            suspendedStringBuilder = new StringBuilder();

            for (JsonElement element : suspendedRouteArray) {
                Route newSuspendedRoute = Route.fromJson(element.getAsJsonObject());

                // A null or empty cause and any unknown cause both fall back to the generic
                // suspended text.
                if(newSuspendedRoute.getSuspendCause() == null || newSuspendedRoute.getSuspendCause().equals("")) {
                    suspendedStringBuilder.append(getString(R.string.route_suspended));
                } else if (SuspendCause.DRIVER_SUSPENDED.toString().equals(newSuspendedRoute.getSuspendCause())) {
                    suspendedStringBuilder.append(getString(R.string.driver_suspended_suspendcause));
                } else if(SuspendCause.NOT_THERE.toString().equals(newSuspendedRoute.getSuspendCause())) {
                    suspendedStringBuilder.append(getString(R.string.not_there_suspendcause));
                } else if(SuspendCause.STORNOED.toString().equals(newSuspendedRoute.getSuspendCause())) {
                    suspendedStringBuilder.append(getString(R.string.stornoed_suspendcause));
                } else {
                    suspendedStringBuilder.append(getString(R.string.route_suspended));
                }

                suspendedStringBuilder.append("\n\n");
                suspendedStringBuilder.append(C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss").format(newSuspendedRoute.getStartDate()));
                suspendedStringBuilder.append("\n");
                suspendedStringBuilder.append(newSuspendedRoute.getStartAddress().getShortAddress());
                suspendedStringBuilder.append("\n");
                if(newSuspendedRoute.getEndAddress() != null) {
                    suspendedStringBuilder.append(newSuspendedRoute.getEndAddress().getShortAddress());
                }
                suspendedStringBuilder.append("\n\n");

                newSuspensionList.add(newSuspendedRoute);
            }

            // Only the first suspended route is confirmed through the dialog.
            if(newSuspensionList.size() > 0) {
                currentSuspendedRoute = newSuspensionList.get(0);
            } else {
                currentSuspendedRoute = null;
            }

            if(newSuspensionList.size() > 0) {
                Log.i(getTag(), "ROUTEPOLLSUSPENDED: "+Integer.toString(newSuspensionList.size()));

                // When the suspended route is the current accepted one, orders are reloaded and
                // the accepted route is dropped before the dialog appears.
                if(currentAcceptedRoute != null && currentAcceptedRoute.getId().equals(newSuspensionList.get(0).getId())) {
                    if(parentActivity != null && parentActivity instanceof UserMainActivity) {
                        ((UserMainActivity)parentActivity).getAllRouteOrders();
                    }
                    currentAcceptedRoute = null;

                    // Suspended-route confirmation dialog, shown once, on the main thread, reporting
                    // back to this fragment
                    final String suspendedMessage = suspendedStringBuilder.toString();
                    // doInBackground runs off the main thread, so the dialog is posted to the UI
                    // thread; the flag is checked there, at run time, not when posting.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isRouteSuspendedDialogShown) {
                                SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                                        .setMessage(suspendedMessage).setTitle(R.string.order)
                                        .setPositiveButtonText(R.string.suspend_confirm).setTargetFragment(UserRouteFragment.this, ROUTE_SUSPENDED_DIALOG_REQUEST_CODE)
                                        .setRequestCode(ROUTE_SUSPENDED_DIALOG_REQUEST_CODE).show();
                                isRouteSuspendedDialogShown = true;
                            }
                        }
                    });
                }
            }

            // Refilled from newWaitingList, which already holds the waiting routes followed by the
            // accepted ones.
            allActiveRouteList.clear();
            allActiveRouteList.addAll(newWaitingList);

            return allActiveRouteList;
        }

        @Override
        protected void onPostExecute(ArrayList<Route> routes) {
            // A poll that finishes before any get-all creates the active adapter; the sections are
            // still attached only by the get-all task.
            if(adapterAllActiveRoute == null) {
                adapterAllActiveRoute = new RouteListViewAdapter(context, R.layout.taxi_active_route_list_item_header, routes);
            } else {
                adapterAllActiveRoute.clear();
                adapterAllActiveRoute.addAll(routes);
                sectionAdapter.notifyDataSetChanged();
            }

            // Shows a non-cancelable dialog for any suspended route not yet announced, so the user
            // must press confirm; the flag stops a second dialog if the runnable above already
            // showed one.
            if(currentSuspendedRoute != null && !isRouteSuspendedDialogShown) {
                // Non-cancelable suspended-route dialog reporting back to this fragment
                SimpleDialogFragment
                        .createBuilder(getActivity(), getFragmentManager())
                        .setMessage(suspendedStringBuilder.toString()).setTitle(R.string.order)
                        .setPositiveButtonText(R.string.suspend_confirm).setCancelable(false)
                        .setTargetFragment(UserRouteFragment.this, ROUTE_SUSPENDED_DIALOG_REQUEST_CODE)
                        .setRequestCode(ROUTE_SUSPENDED_DIALOG_REQUEST_CODE).show();

                isRouteSuspendedDialogShown = true;
            }

            setContentShown(true);
            super.onPostExecute(routes);
        }
    }

    /**
     * The route is removed from the list at once; the storno result handled in onRequestFinished
     * then reloads the orders or shows an error.
     */
    @Override
    public void onRouteRejected(Route rejectedRoute) {
        if(adapterAllActiveRoute != null) {
            adapterAllActiveRoute.remove(rejectedRoute);
            adapterAllActiveRoute.notifyDataSetChanged();
            sectionAdapter.notifyDataSetChanged();
        }
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getRouteStornoRequest(rejectedRoute), context, BestTaxiRequestType.ROUTESTORNO);
    }

    @Override
    public void onRouteRejectCancelled() {

    }
}
