/*
 * Shows the list of all routes together with a count of nearby taxis, and refreshes both when the
 * fragment resumes or the user pulls the list. On resume, getData asks a TaxiMainActivity host to
 * fetch the routes and the count. onRequestFinished handles the TAXIALLROUTE and TAXICOUNT
 * responses: it parses the JSON and passes route lists to setAllRouteListView and counts to
 * setTaxiCountTextView. The routes live in allRouteList, which allRouteAdapter wraps inside a
 * single headerless section of sectionAdapter. The list is saved and restored across recreation
 * under the key routeAll, and the progress loader stays up until the first list arrives.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hu.ralsaza.besttaxi.util.C;

import butterknife.ButterKnife;

import com.devspark.progressfragment.SherlockProgressFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiBaseActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity;
import hu.ralsaza.besttaxi.adapters.SectionedAdapter;
import hu.ralsaza.besttaxi.adapters.TaxiRouteLightAdapter;
import hu.ralsaza.besttaxi.core.preferences.PreferenceClient;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.JsonHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the request listener so that responses of each BestTaxiRequestType reach
 * onRequestFinished. The hosting activity must be a TaxiBaseActivity, because onCreateView casts
 * to it.
 */
public class TaxiAllRouteFragment extends SherlockProgressFragment implements BestTaxiRequestActivityListener {

    //LifeCycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. ButterKnife.inject then fills allRouteListView and
        // taxiNumber, so both are usable from here on.
        View view = inflater.inflate(R.layout.fragment_taxi_all_route, null);
        ButterKnife.inject(this, view);

        // The application context is kept rather than the activity; this is what the refresh
        // requests and the route adapters receive.
        context = getActivity().getApplicationContext();
        // Kept so the section adapter can inflate header rows later, after onCreateView has
        // returned.
        layoutInflater = inflater;

        //Set up activity parent
        parentActivity = (TaxiBaseActivity) getActivity();

        taxiNumber.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // sectionAdapter is created here, once the views exist. The restore branch below and every
        // setAllRouteListView call dereference it, so neither may run before this point.
        super.onActivityCreated(savedInstanceState);

        //Util classes initialization
        sectionAdapter = new SectionedAdapter() {
            // Reuses convertView when the list recycles one and inflates a header row only when
            // none is given, then writes the section caption into it.
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.listview_section_header, null);
                }
                ((TextView) convertView.findViewById(R.id.listSectionHeaderTextView)).setText(caption);
                return (convertView);
            }
        };

        /**
         * PullToRefresh option is ENABLED ON ALLROUTELISTVIEW
         */
        allRouteListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull fires the route-list and taxi-count requests directly, without going
                // through the host activity. The spinner is stopped later by enableFragmentLayout,
                // when a route list or a FRAGMENTLAYOUTENABLE response arrives.
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(TaxiAllRouteFragment.this.context).getTaxiAllRouteRequest(), TaxiAllRouteFragment.this.context, BestTaxiRequestType.TAXIALLROUTE);
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(TaxiAllRouteFragment.this.context).getTaxiCountRequest(), TaxiAllRouteFragment.this.context, BestTaxiRequestType.TAXICOUNT);
            }
        });

        // Restore the saved route list
        if (savedInstanceState != null) {
            // Rebuilds, from the list saved in onSaveInstanceState, the same single-section setup
            // that the first setAllRouteListView call makes. Because allRouteAdapter is then
            // non-null, later updates take the clear-and-refill path.
            allRouteList = savedInstanceState.getParcelableArrayList("routeAll");
            allRouteAdapter = new TaxiRouteLightAdapter(context, R.layout.route_light_list_item, allRouteList);
            String sectionHeader = getString(R.string.routes);
            sectionAdapter.clearSections();
            SectionedAdapter.Section allRouteListSection = sectionAdapter.new Section();
            allRouteListSection.setAdapter(allRouteAdapter);
            allRouteListSection.setCaption(sectionHeader);
            allRouteListSection.disableHeader();
            sectionAdapter.addSection(allRouteListSection);

            allRouteListView.setAdapter(sectionAdapter);
        }

        //Show the loader until the first route list arrives
        setContentShown(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested on every resume, so returning to the fragment refreshes both the
        // routes and the count.
        getData();
    }

    void getData() {
        // Only a TaxiMainActivity host fetches anything. With any other TaxiBaseActivity, or while
        // parentActivity is still null, the call does nothing.
        if (this.parentActivity != null) {
            if (this.parentActivity instanceof TaxiMainActivity) {
                ((TaxiMainActivity) this.parentActivity).getAllTaxiRoute();
                ((TaxiMainActivity) this.parentActivity).getTaxiCount();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Route must be Parcelable for putParcelableArrayList. The list is read back under the
        // same key in onActivityCreated.
        outState.putParcelableArrayList("routeAll", allRouteList);
    }

    //RequestSystem
    @Override
    public void onRequestFinished(BestTaxiRequestType type, JsonObject object) {
        // Each if tests one type and none returns early, so every call, whatever its type, reaches
        // stopIntederminateProgress at the end.
        if (BestTaxiRequestType.TAXICOUNT.equals(type)) {
            // The count and radius values of the response are substituted into the range message.
            setTaxiCountTextView(JsonHelper.getInt(object, "count"), JsonHelper.getInt(object, "radius"));
        }
        if (BestTaxiRequestType.FRAGMENTLAYOUTENABLE.equals(type)) {
            enableFragmentLayout();
        }
        //A taxisofőr elfogadta a fuvart
        if (BestTaxiRequestType.ROUTEACCEPT.equals(type)) {
            // The route is stored only when a response is present and its saved flag is true;
            // otherwise the stored route is left as it was.
            if (object != null && JsonHelper.getBoolean(object, "saved")) {
                Route route = Route.fromJson(object.get("route").getAsJsonObject());
                //Preferenciában is mentjük a aktuális útvonal azonosítóját
                preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(route);
            }
        }
        //A taxisofőr elutasította a fuvart
        if (BestTaxiRequestType.ROUTEREJECT.equals(type)) {
            if (object != null && JsonHelper.getBoolean(object, "saved")) {
                Route.fromJson(object.get("route").getAsJsonObject());
                // A reject clears the stored route by saving null in its place.
                preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(null);
            }
        }
        //A taxisofőr felvette az utast
        if (BestTaxiRequestType.ROUTEMEET.equals(type)) {
            if (object != null && JsonHelper.getBoolean(object, "saved")) {
                Route route = Route.fromJson(object.get("route").getAsJsonObject());
                //Preferenciában is mentjük a aktuális útvonal azonosítóját
                preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(route);
            }
        }
        if (BestTaxiRequestType.TAXIALLROUTE.equals(type)) {
            // A response without a routeList leaves the current list and the spinner untouched.
            if (object != null && object.get("routeList") != null) {
                ArrayList<Route> tempList = new ArrayList<Route>();
                for (JsonElement routeElement : object.get("routeList").getAsJsonArray()) {
                    Route route;
                    // Only the start date and the addressFrom text are copied into each light
                    // Route.
                    route = new Route();

                    JsonObject jsonRoute = routeElement.getAsJsonObject();
                    Date date = null;
                    try {
                        // If parsing with the yyyy.MM.dd HH:mm:ss pattern fails, the exception is
                        // logged and the route keeps a null start date.
                        date = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss").parse(jsonRoute.get("startDate").getAsString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Any failure while reading addressFrom, such as a missing key or a
                        // non-string value, falls back to an empty address, so the route is still
                        // added.
                        String address = jsonRoute.get("addressFrom").getAsString();
                        route.setLightAddress(address);
                    } catch (Exception e) {
                        e.printStackTrace();
                        route.setLightAddress("");
                    }
                    route.setStartDate(date);
                    tempList.add(route);
                }
                setAllRouteListView(tempList);
            }
        }
        parentActivity.stopIntederminateProgress();
    }

    protected void enableFragmentLayout() {
        // Ends the pull-to-refresh animation. It is called after each list update and for
        // FRAGMENTLAYOUTENABLE responses.
        allRouteListView.onRefreshComplete();
    }

    protected void setTaxiCountTextView(Integer count, Integer radius) {
        // getString needs the fragment to be attached, so a count that arrives after detachment is
        // dropped. For example, count 4 and radius 2 turn {{count}} and {{radius}} in the template
        // into 4 and 2.
        if (isAdded()) {
            String text = getString(R.string.taxis_within_range).replace("{{count}}", count.toString()).replace("{{radius}}", radius.toString());
            taxiNumber.setText(text);
        }
    }

    protected void setAllRouteListView(ArrayList<Route> tempList) {
        // allRouteList is refilled in place rather than replaced. The same instance therefore
        // stays the one saved in onSaveInstanceState and the one the first adapter was built with.
        allRouteList.clear();
        allRouteList.addAll(tempList);
        if (allRouteAdapter == null) {
            // On the first list, this builds one section that holds the route adapter under the
            // routes caption with its header disabled, and it replaces any earlier sections.
            allRouteAdapter = new TaxiRouteLightAdapter(context, R.layout.route_light_list_item, allRouteList);
            String sectionHeader = getString(R.string.routes);
            sectionAdapter.clearSections();
            SectionedAdapter.Section allRouteListSection = sectionAdapter.new Section();
            allRouteListSection.setAdapter(allRouteAdapter);
            allRouteListSection.setCaption(sectionHeader);
            allRouteListSection.disableHeader();
            sectionAdapter.addSection(allRouteListSection);
        } else {
            // On later lists, the adapter's own contents are replaced from allRouteList.
            allRouteAdapter.clear();
            allRouteAdapter.addAll(allRouteList);
            sectionAdapter.notifyDataSetChanged();
        }
        // Notify the changes.
        sectionAdapter.notifyDataSetChanged();
        // The section adapter is set on every update, which also covers the first call, where it
        // has just been built.
        allRouteListView.setAdapter(sectionAdapter);
        enableFragmentLayout();
        // onActivityCreated hides the content behind the loader. The content is shown on the first
        // list only, once per fragment instance; later updates leave that state alone.
        if (FIRST_START) {
            setContentShown(true);
            FIRST_START = false;
        }
    }

    //Views
    PullToRefreshListView allRouteListView;
    TextView taxiNumber;

    /**
     * TaxiAllRouteFragment_ assigns this in init_ before onCreate. The accept, reject and meet
     * branches need it to be non-null.
     */
    PreferenceClient preferenceClient;

    //Util objects
    Context context = null;
    LayoutInflater layoutInflater;
    SectionedAdapter sectionAdapter = null;
    TaxiRouteLightAdapter allRouteAdapter;
    /**
     * Starts empty rather than null, so setAllRouteListView can clear it on the first update.
     */
    ArrayList<Route> allRouteList = new ArrayList<Route>();
    private boolean FIRST_START = true;

    //Main Activity
    TaxiBaseActivity parentActivity;

}
