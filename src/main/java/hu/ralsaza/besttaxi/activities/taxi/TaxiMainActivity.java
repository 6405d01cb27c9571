package hu.ralsaza.besttaxi.activities.taxi;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.core.preferences.PreferenceClient;
import hu.ralsaza.besttaxi.fragments.taxi.TaxiAllRouteFragment_;
import hu.ralsaza.besttaxi.fragments.taxi.TaxiMapFragment_;
import hu.ralsaza.besttaxi.fragments.taxi.TaxiRouteFragment_;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.NotificationHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Driver home. Hosts a three-page pager (own routes at TAXI_ROUTE_FRAGMENT_POS, map at
 * TAXI_MAP_FRAGMENT_POS, all routes at TAXI_ALL_ROUTE_FRAGMENT_POS), keeps the tracking of the
 * shown page running on the TaxiTrackerService, starts and stops the driver's work, and forwards
 * request results to the page fragment currently shown.
 */
public class TaxiMainActivity extends TaxiBaseActivity {

    //position of the driver's route fragment
    public static int TAXI_ROUTE_FRAGMENT_POS = 0;
    //position of the map fragment
    public static int TAXI_MAP_FRAGMENT_POS = 1;
    //position of the all route fragment
    public static int TAXI_ALL_ROUTE_FRAGMENT_POS = 2;

    // Menu item id of the "end work" item
    protected final static int MENU_ITEM_TAXI_WORK = 628;

    ViewPager taxiMainViewPager;

    Context context;

    // Assigned by the generated subclass before onCreate runs
    PreferenceClient preferenceClient;

    /**
     * The work item is only reachable while the driver works. The flag is kept apart from the
     * item because the fragments set it before the options menu exists.
     */
    private MenuItem taxiWorkMenuItem;
    private boolean taxiWorkMenuItemShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_taxi_main);
        taxiMainViewPager = (ViewPager) findViewById(R.id.taxiMainViewPager);

        context = getApplicationContext();

        taxiMainViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        taxiMainViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // only the tracking of the shown page runs on the service
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                startPageTracking(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first page is shown without onPageSelected, and the tracking stopped in onPause
        // starts again here.
        startPageTracking(taxiMainViewPager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        // Delayed starts still pending (keys of the generated subclass) must not start tracking
        // after the pause.
        BackgroundExecutor.cancelAll("firstPageTracking", false);
        BackgroundExecutor.cancelAll("mapPageTracking", false);
        BackgroundExecutor.cancelAll("allrouteTracking", false);
        if (getTaxiTrackerService() != null) {
            stopPageTracking();
        }
        super.onPause();
    }

    private void startPageTracking(int position) {
        if (position == TAXI_ROUTE_FRAGMENT_POS) {
            startFirstPageTracking();
        } else if (position == TAXI_MAP_FRAGMENT_POS) {
            startMapPageTracking();
        } else if (position == TAXI_ALL_ROUTE_FRAGMENT_POS) {
            startAllRouteTracking();
        }
    }

    /**
     * The tracking methods run delayed in the background (see the generated subclass), which gives
     * the service binding time to connect after the activity starts.
     */
    public void startFirstPageTracking() {
        if (getTaxiTrackerService() != null) {
            getTaxiTrackerService().stopRouteLastHourTracking();
            getTaxiTrackerService().stopTaxiAllRouteTracking();
            getTaxiTrackerService().startTaxiUserRouteTracking();
        }
    }

    public void startMapPageTracking() {
        if (getTaxiTrackerService() != null) {
            getTaxiTrackerService().stopTaxiUserRouteTracking();
            getTaxiTrackerService().stopTaxiAllRouteTracking();
            getTaxiTrackerService().startRouteLastHourTracking();
        }
    }

    public void startAllRouteTracking() {
        if (getTaxiTrackerService() != null) {
            getTaxiTrackerService().stopTaxiUserRouteTracking();
            getTaxiTrackerService().stopRouteLastHourTracking();
            getTaxiTrackerService().startTaxiAllRouteTracking();
        }
    }

    private void stopPageTracking() {
        getTaxiTrackerService().stopTaxiUserRouteTracking();
        getTaxiTrackerService().stopRouteLastHourTracking();
        getTaxiTrackerService().stopTaxiAllRouteTracking();
    }

    public int getViewPagerCurrentSelection() {
        return taxiMainViewPager.getCurrentItem();
    }

    // -------------------Progress in the action bar

    /**
     * The generated subclass runs this in the background, and it passes the value on to
     * setSupportActionBarProgress, which the generated subclass posts to the UI thread.
     */
    @Override
    public void setActionBarProgressBar(int progress) {
        setSupportActionBarProgress(progress);
    }

    public void setSupportActionBarProgress(int progress) {
        showActionBarProgress(progress);
    }

    // -------------------Work

    /**
     * The driver starts working: the work status is stored, GPS tracking and the route poll start
     * on the service, and a sticky notification shows that work is on.
     */
    public void startServicePolling() {
        SharedPreferencesHelper.setTaxiWorkStatus(true, context);
        if (getTaxiTrackerService() != null) {
            getTaxiTrackerService().startTaxiGpsTracking();
        }
        NotificationHelper.showTaxiWorkStickyNotification(context);
    }

    /**
     * Stops GPS tracking, marks the taxi as not working, tells the server and removes the sticky
     * notification, the end-work item and the poll progress. Nothing happens without a tracker
     * service.
     */
    public void stopServicePolling() {
        if (getTaxiTrackerService() != null) {
            getTaxiTrackerService().stopTaxiGpsTracking();
            SharedPreferencesHelper.setTaxiWorkStatus(false, context);
            getTaxiEndWorkRequest();
            NotificationHelper.hideTaxiWorkStickyNotification(context);
            hideTaxiWorkMenuItem();
            resetActionBarProgressBar();
        }
    }

    // Sends the taxi end-work request to the server
    public void getTaxiEndWorkRequest() {
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getTaxiEndWorkRequest(), context, BestTaxiRequestType.TAXIENDWORK);
    }

    // -------------------Data of the pages

    // The driver's own routes (ROUTEGETALL)
    public void getAllUserRoute() {
        if (getTaxiTrackerService() != null) {
            getTaxiTrackerService().getAllRoute();
        }
    }

    // All routes in range (TAXIALLROUTE)
    public void getAllTaxiRoute() {
        if (getTaxiTrackerService() != null) {
            getTaxiTrackerService().getAllRoutes();
        }
    }

    public void getTaxiCount() {
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getTaxiCountRequest(), context, BestTaxiRequestType.TAXICOUNT);
    }

    public void getRouteLastHour() {
        if (getTaxiTrackerService() != null) {
            getTaxiTrackerService().getRouteLastHour();
        }
    }

    public void getAllCamera() {
        if (getTaxiTrackerService() != null) {
            getTaxiTrackerService().getAllCamera();
        }
    }

    /**
     * Sent directly, not through the service, so the map page gets its data on its first resume
     * even before the service binding has connected.
     */
    public void getTaxiAllRouteFromLastHour() {
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getTaxiAllRouteFromLastHourRequest(), context, BestTaxiRequestType.ROUTELASTHOUR);
    }

    public void getTaxiAllCamera() {
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAllCameraRequest(), context, BestTaxiRequestType.CAMERAGETALL);
    }

    // The last location of the service, null while it is not bound or has no fix
    public Location getLocation() {
        if (getTaxiTrackerService() != null) {
            return getTaxiTrackerService().getLocation();
        }
        return null;
    }

    // -------------------MENU stuff

    public void showTaxiWorkMenuItem() {
        taxiWorkMenuItemShown = true;
        updateTaxiWorkMenuItem();
    }

    public void hideTaxiWorkMenuItem() {
        taxiWorkMenuItemShown = false;
        updateTaxiWorkMenuItem();
    }

    public boolean isTaxiWorkMenuItemShown() {
        return taxiWorkMenuItemShown;
    }

    // The fragments call the show and hide methods from background tasks too
    private void updateTaxiWorkMenuItem() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (taxiWorkMenuItem != null) {
                    taxiWorkMenuItem.setVisible(taxiWorkMenuItemShown);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        taxiWorkMenuItem = menu.add(Menu.NONE, MENU_ITEM_TAXI_WORK, Menu.NONE, R.string.taxi_work_end);
        taxiWorkMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        taxiWorkMenuItem.setVisible(taxiWorkMenuItemShown);

        return true;
    }

    /**
     * Ending the work only sends the request; the route page shows the start-work panel again when
     * the TAXIENDWORK result arrives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_TAXI_WORK) {
            stopServicePolling();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ------------------END Menu stuff

    /**
     * Fixed three-page adapter. getItem positions must match the *_FRAGMENT_POS constants.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private final int PAGE_COUNT = 3;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Any position other than 0, 1 or 2 yields null.
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = TaxiRouteFragment_.builder().build();
                    break;

                case 1:
                    fragment = TaxiMapFragment_.builder().build();
                    break;

                case 2:
                    fragment = TaxiAllRouteFragment_.builder().build();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * Results go to the page fragment currently shown, then to the base handling. On logout a
     * running work is ended first, before the base handling clears the work status.
     */
    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject response) {
        // FragmentPagerAdapter tags its page fragments as "android:switcher:<pager id>:<position>"
        BestTaxiRequestActivityListener currentFragmentListener = (BestTaxiRequestActivityListener) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.taxiMainViewPager + ":" + taxiMainViewPager.getCurrentItem());

        if (currentFragmentListener != null) {
            currentFragmentListener.onRequestFinished(requestType, response);
        }

        if (BestTaxiRequestType.LOGOUT.equals(requestType) && SharedPreferencesHelper.getTaxiWorkStatus(context)) {
            stopServicePolling();
        }

        super.onRequestFinished(requestType, response);
    }
}
