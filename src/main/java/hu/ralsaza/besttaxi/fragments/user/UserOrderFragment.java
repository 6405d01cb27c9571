/*
 * Drives the taxi-ordering screen: a map with a draggable start marker, an optional end marker and
 * markers for taxis that accepted a route, plus a sliding panel where the pickup address is typed.
 * Position comes from the fused LocationClient, with the platform LocationManager as fallback, and
 * a new fix is turned into an address by a GPS2ADDRESS server request. Server replies are handled
 * in onRequestFinished, which dispatches on the request type to move markers, fill fields, open
 * dialogs or send the next request, while dialog buttons return through onPositiveButtonClicked
 * keyed by request code. currentAddress, endAddress, route and the marker fields are shared by all
 * of these paths.
 */
package hu.ralsaza.besttaxi.fragments.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.devspark.progressfragment.SherlockProgressFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.registation.UserRegistrationActivity;
import hu.ralsaza.besttaxi.activities.user.TaxiListActivity;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity;
import hu.ralsaza.besttaxi.adapters.DistrictSpinnerAdapter;
import hu.ralsaza.besttaxi.core.preferences.PreferenceClient;
import hu.ralsaza.besttaxi.entities.Address;
import hu.ralsaza.besttaxi.entities.FavoriteAddress;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.enums.SuspendCause;
import hu.ralsaza.besttaxi.fragments.dialog.FavoriteAddressDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.FavoriteAddressSaveDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.RouteSummaryDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.TaxiQuickProfileDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IFavoriteAddressListDialogListener;
import hu.ralsaza.besttaxi.interfaces.IFavoriteAddressSaveDialogListener;
import hu.ralsaza.besttaxi.interfaces.IRouteSummaryDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;
import hu.ralsaza.besttaxi.util.ViewHelper;
import hu.ralsaza.besttaxi.util.map.MapUtils;
import hu.ralsaza.besttaxi.widgets.IconedButton;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is itself the listener for location fixes from both location APIs, for clicks, for
 * the map's LocationSource, for its dialogs and for finished server requests, so all those
 * callbacks land on the same shared state below.
 */
public class UserOrderFragment extends SherlockProgressFragment
        implements LocationListener,
        View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener,
        LocationSource,
        ISimpleDialogListener,
        IFavoriteAddressListDialogListener,
        IFavoriteAddressSaveDialogListener,
        IRouteSummaryDialogListener,
        BestTaxiRequestActivityListener {

    private static final int ADD_START_MARKER = 0;
    private static final int ADD_END_MARKER = 1;

    /**
     * Request codes handed to SimpleDialogFragment; the code comes back in
     * onPositiveButtonClicked, which tests each with its own if, so codes handled there must not
     * share a value.
     */
    private static final int REMOVE_START_MARKER = 2;
    private static final int REMOVE_END_MARKER = 3;
    private static final int SUSPENDED_ROUTE_DIALOG = 4;

    /**
     * True for 20 ms after closeSatelliteMenu runs, so bursts of map clicks and camera changes
     * redraw the markers only once.
     */
    private boolean isSatelliteMenuClosing = false;

    private static int HAS_ROUTE_DIALOG_REQUEST_CODE = 1151241;

    /**
     * An activity-result code, checked only in onActivityResult, so its value may overlap the
     * dialog codes without clashing.
     */
    private static int TAXIACCOUNT_REQUEST = 1;

    private static int NO_FAVORITE_ADDRESS_REQUEST_CODE = 14151;

    private static int NO_TAXI_FOUND_REQUEST_CODE = 14;

    private static int ADDRESS_TOO_FAR = 666;

    private static int DEMO_DIALOG = 10000;

    public SlidingUpPanelLayout slideUpLayout;

    /**
     * Package-private so the generated injector in the same package can assign them;
     * ButterKnife.inject fills them in onCreateView and they are only valid while that view
     * exists.
     */
    EditText orderFromWhereCityEditText;
    EditText orderFromWhereStreetEditText;
    EditText orderFromWhereHouseNrEditText;

    IconedButton orderFromWhereLoadButton;
    IconedButton orderFromWhereSaveButton;
    LinearLayout orderOrderButton;

    Spinner orderFromWhereDistrictSpinner;

    Button orderMyLocationButton;

    /**
     * Both adapters list the districts array; only fromDistrictSpinnerAdapter is attached to a
     * spinner, orderFromWhereDistrictSpinner.
     */
    DistrictSpinnerAdapter fromDistrictSpinnerAdapter;
    DistrictSpinnerAdapter toDistrictSpinnerAdapter;

    TextView orderCurrentRouteTextView;

    LinearLayout orderDragLinLayout;
    RadioGroup orderPassNrRadioGroup;

    LinearLayout slideMainContent;
    ImageView slideUpImageView;

    LinearLayout positionSearchLinearLayout;
    EditText orderCommentEditText;

    /**
     * An AsyncTask can execute only once, so onRequestFinished replaces this task with a new
     * instance for each poll result it hands on.
     */
    private PollAsyncTask pollAsyncTask = new PollAsyncTask();

    /**
     * Rebuilt by each PollAsyncTask in doInBackground and read by its onPostExecute as the text of
     * the suspended-route dialog.
     */
    private StringBuilder suspendedStringBuilder;

    SupportMapFragment mapFragment;
    GoogleMap map;
    Context context;

    /**
     * Set false around programmatic setText calls so addressChangeTextWatcher does not write the
     * text being loaded back into currentAddress.
     */
    private boolean onTextChangeEnabled = true;
    /**
     * Remembered by addressChangeTextWatcher so the soft keyboard can be hidden from it when the
     * panel collapses.
     */
    EditText lastFocusedEditText;

    View userOrderFragment;
    Animation alphaAnimation;

    Gson gson;

    /**
     * Maps each taxi marker on the map to its accepted Route; map.clear makes old Marker objects
     * stale, so restoreMarkers and PollAsyncTask rebuild the keys whenever they redraw.
     */
    HashMap<Marker, Route> currentRouteMarkerHashMap = new HashMap<Marker, Route>();

    BaseActivity parentActivity;

    LatLng userPosition; // a felhasználó pozíciója

    /**
     * True until the first fix reaches onLocationChanged; while true, or while there is no start
     * marker, each fix is written into currentAddress.
     */
    boolean firstPositionRequest = true;
    private int selectedToDistrict;
    private int selectedFromDistrict;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    double latitude;
    double longitude;
    Location location;

    private LocationClient locationclient;
    private LocationRequest locationrequest;
    protected LocationManager manager;
    /**
     * Minimum interval in milliseconds between LocationManager updates; the minimum distance
     * passed with it is 0.
     */
    private static final long MIN_TIME_BW_UPDATES = 30000;
    String[] districts;

    PreferenceClient preferenceClient;

    Marker routeStartMarker;
    Marker routeEndMarker;
    Marker currentTaxiMarker;
    Marker addressChooserMarker;
    Address currentAddress;
    DialogFragment currentTaxiProfileDialogFragment;

    Address endAddress;

    /**
     * Passenger count sent with the route; the radio group switches it between 4 and 6.
     */
    int orderPassengerNumber = 4;

    Route route;

    /**
     * Set true by the load button; loadFavoriteAddress reads it to decide whether a chosen
     * favorite becomes the start address or endAddress.
     */
    boolean startOrendFavoriteList;

    private Handler locationCheck = null;
    /**
     * Time of the last forced location refresh by locationCheckRunnable; only that runnable moves
     * it forward.
     */
    private long lastLocationUpdate = System.currentTimeMillis();
    /**
     * Back-off for forced refreshes: onResume sets it to WAIT_LOCATION_AGE_START, each refresh
     * adds WAIT_LOCATION_AGE_INCREMENT, capped at MAX_WAIT_LOCATION_AGE, so waits run 1 s, 2 s, 3
     * s and so on up to 30 s.
     */
    private long lastLocationWaitTime = 0;
    private long WAIT_LOCATION_AGE_START = 1000;
    private long WAIT_LOCATION_AGE_INCREMENT = 1000;
    private long MAX_WAIT_LOCATION_AGE = 30000;

    LatLng tempLatLongMarkerSelection = null;

    /**
     * True once the user drags the start marker; then onLocationChanged stops moving the start
     * marker to new fixes until the my-location button clears it.
     */
    private boolean isHandRouteChoosed = false;

    /**
     * Keeps PollAsyncTask from opening the suspended-route dialog again on every poll; cleared
     * only when the user confirms that dialog.
     */
    private boolean isRouteSuspendedDialogShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The application context is kept for resources, toasts and requests, so these do not hold
        // on to the activity.
        context = getActivity().getApplicationContext();

        userOrderFragment = inflater.inflate(R.layout.fragment_user_order, null);

        alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Server dates arrive as text in the pattern "yyyy.MM.dd HH:mm:ss"; an unparsable value
        // becomes a null Date instead of an exception, so one bad date does not abort parsing the
        // whole object.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                Date date = null;
                try {
                    date = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss").parse(json.getAsString());
                } catch (ParseException e) {
                }
                return date;
            }
        });

        // This gson turns the GPS2ADDRESS replies into Address objects in onRequestFinished.
        gson = gsonBuilder.setDateFormat("yyyy.MM.dd HH:mm:ss").create();

        // Fills the view fields through UserOrderFragment$$ViewInjector; every later use of those
        // fields depends on this having run.
        ButterKnife.inject(this, userOrderFragment);
        parentActivity = (BaseActivity) getActivity();

        return userOrderFragment;
    }

    private void initMarkerPopUpMenu() {
        ImageView fromMarkerMenuImageView = new ImageView(getActivity());
        fromMarkerMenuImageView.setImageResource(R.drawable.end_menubtn);
        ImageView toMarkerMenuImageView = new ImageView(getActivity());
        toMarkerMenuImageView.setImageResource(R.drawable.start_menubtn);
    }

    @Override
    public void onResume() {
        // Restarts the back-off at 1 s; removing the runnable first keeps a resume from queueing a
        // second copy next to one still pending. locationCheck and locationclient are created in
        // onActivityCreated, which runs before onResume.
        this.lastLocationWaitTime = WAIT_LOCATION_AGE_START;
        this.locationCheck.removeCallbacks(locationCheckRunnable);
        this.locationCheck.postDelayed(locationCheckRunnable, 1000);
        locationclient.connect();
        getLocation();
        // Only a UserMainActivity parent is asked for the user's route orders.
        if (parentActivity != null && parentActivity instanceof UserMainActivity) {
            ((UserMainActivity) parentActivity).getAllRouteOrders();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removing updates needs a connected client, so it is skipped when the connection never
        // came up; every location source and the check loop are stopped so no fix arrives while
        // paused.
        if (locationclient.isConnected()) {
            locationclient.removeLocationUpdates(this);
        }
        locationclient.disconnect();
        map.setMyLocationEnabled(false);
        manager.removeUpdates(this);
        this.locationCheck.removeCallbacks(locationCheckRunnable);
        super.onPause();
    }

    @Override
    public void onStop() {
        // The check loop is removed again here; removing a runnable that is not queued has no
        // effect.
        this.locationCheck.removeCallbacks(locationCheckRunnable);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Ticks once a second; when more than lastLocationWaitTime ms have passed since the last
     * forced refresh it fetches a location and re-registers fused updates. Example: right after
     * onResume the wait is 1000, so the first tick more than 1000 ms after lastLocationUpdate
     * refreshes and raises the wait to 2000; the next refresh needs more than 2000 ms, and so on
     * until 30000.
     */
    private Runnable locationCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastLocationUpdate > lastLocationWaitTime) {
                // While the panel is expanded the refresh is skipped, but the timer and the
                // back-off still advance.
                if (slideUpLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED)
                    getLocation();
                lastLocationUpdate = System.currentTimeMillis();
                lastLocationWaitTime += WAIT_LOCATION_AGE_INCREMENT;
                lastLocationWaitTime = Math.min(lastLocationWaitTime, MAX_WAIT_LOCATION_AGE);
                // Removing and requesting again re-registers this fragment with locationrequest;
                // both steps need a connected client.
                if (locationclient.isConnected())
                    locationclient.removeLocationUpdates(UserOrderFragment.this);
                if (locationclient.isConnected())
                    locationclient.requestLocationUpdates(locationrequest, UserOrderFragment.this);
            }
            // Reposts itself every 1000 ms, so the loop runs until onPause or onStop removes it.
            locationCheck.postDelayed(this, 1000);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map comes from the SupportMapFragment with id orderMap as the extended map, whose
        // Marker types are used throughout this class.
        map = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.orderMap)).getExtendedMap();
        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        // Padding is 15 px on the left and top, and 103 dp on the right and 65 dp at the bottom
        // converted to pixels; the map's controls and camera centring stay inside the padded area.
        map.setPadding(15, 15, C.convertDpToPixel(103, context), C.convertDpToPixel(
                65, context));

        // The fragment serves as both connection callback and failure listener; the connection
        // itself is opened in onResume.
        locationclient = new LocationClient(parentActivity, this, this);

        districts = getResources().getStringArray(R.array.budapest_districts);

        // The district spinner starts disabled and is enabled only when the city text reads as
        // Budapest or a loaded address has a district.
        disableSpinner(orderFromWhereDistrictSpinner);

        // An anchor point of 0 gives the panel no middle stop, only the drag handle
        // orderDragLinLayout moves it, and setOverlayed lays it over the map.
        slideUpLayout.setAnchorPoint(0.0f);

        slideUpLayout.setDragView(orderDragLinLayout);

        slideUpLayout.setOverlayed(true);

        // All three address fields share addressChangeTextWatcher, which writes the typed text
        // into currentAddress; the editor action listener hides the soft keyboard.
        orderFromWhereCityEditText.addTextChangedListener(addressChangeTextWatcher);
        orderFromWhereCityEditText.setOnEditorActionListener(EditTextHelper.getSoftInputHideEditorActionListener(context, orderFromWhereCityEditText));

        orderFromWhereStreetEditText.addTextChangedListener(addressChangeTextWatcher);
        orderFromWhereStreetEditText.setOnEditorActionListener(EditTextHelper.getSoftInputHideEditorActionListener(context, orderFromWhereStreetEditText));

        orderFromWhereHouseNrEditText.addTextChangedListener(addressChangeTextWatcher);
        orderFromWhereHouseNrEditText.setOnEditorActionListener(EditTextHelper.getSoftInputHideEditorActionListener(context, orderFromWhereHouseNrEditText));

        initMarkerPopUpMenu();
        int selectedPopupColor = Color.parseColor("#ffad12");

        orderOrderButton.setOnClickListener(this);

        // These must exist before setLocationSource below and before any listener fires, because
        // getLocation and the text watchers write into currentAddress and the order path reads
        // route and endAddress.
        currentAddress = new Address();
        endAddress = new Address();
        route = new Route();

        // The source is activated at once and its first location goes into currentAddress.
        map.setLocationSource(this);

        toDistrictSpinnerAdapter = new DistrictSpinnerAdapter(context, R.layout.spinner_default_header, districts);
        toDistrictSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default_header);

        fromDistrictSpinnerAdapter = new DistrictSpinnerAdapter(context, R.layout.spinner_default_header, districts);
        fromDistrictSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default_header);

        orderFromWhereDistrictSpinner.setAdapter(fromDistrictSpinnerAdapter);

        // Runs only after the map is ready, because restoring a saved start marker adds it to the
        // map.
        restoreFromBundle(savedInstanceState);

        slideUpLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // do nothing
            }

            @Override
            public void onPanelExpanded(View panel) {

                RotateAnimation rAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                rAnim.setInterpolator(new LinearInterpolator());
                rAnim.setDuration(250);
                rAnim.setFillAfter(true);
                slideUpImageView.startAnimation(rAnim);
            }

            @Override
            public void onPanelCollapsed(View panel) {

                RotateAnimation rAnim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                rAnim.setInterpolator(new LinearInterpolator());
                rAnim.setDuration(250);
                rAnim.setFillAfter(true);
                slideUpImageView.startAnimation(rAnim);

                validateAddresses(getOrderRoute());

                if (lastFocusedEditText != null)
                    EditTextHelper.hideSoftInPut(lastFocusedEditText, context);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });

        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng position) {
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // The chooser marker only closes the menu, a taxi marker shows its driver's name, and
            // the end marker asks whether to delete it with REMOVE_END_MARKER; the start marker
            // does nothing here. Returning true stops the map's default click handling, so an info
            // window opens only where showInfoWindow is called.
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (addressChooserMarker != null && addressChooserMarker.equals(marker)) {
                    closeSatelliteMenu();
                } else if (currentRouteMarkerHashMap.containsKey(marker)) {
                    marker.setTitle(currentRouteMarkerHashMap.get(marker).getTaxiAccount().getAccount().getName());
                    marker.showInfoWindow();
                } else if (!marker.equals(routeStartMarker) && marker.equals(routeEndMarker)) {
                    SimpleDialogFragment.SimpleDialogBuilder confirmBuilder = SimpleDialogFragment.createBuilder(parentActivity, parentActivity.getSupportFragmentManager()).setPositiveButtonText(R.string.yes).setNegativeButtonText(R.string.no).setMessage(R.string.delete_prompt)
                            .setTargetFragment(UserOrderFragment.this, REMOVE_END_MARKER);
                    confirmBuilder.setRequestCode(REMOVE_END_MARKER).show();
                }
                return true;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng position) {
                // Map clicks and camera changes both end up in closeSatelliteMenu, which redraws
                // all markers; its 20 ms flag keeps the many camera-change callbacks from
                // redrawing on each one.
                closeSatelliteMenu();
            }
        });

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                closeSatelliteMenu();
            }
        });

        orderMyLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The click is only handled when OnClickHelper.occupy returns true; the action
                // then runs when the alpha animation on the button ends.
                if (OnClickHelper.occupy()) {
                    // The shared alphaAnimation gets a fresh listener on every click, so only the
                    // latest one fires.
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // With a known position the map is cleared, hand-chosen mode is
                            // switched off so fixes move the start marker again, a start marker is
                            // put at the user, the camera zooms to 15 over 2 s and a GPS2ADDRESS
                            // request fills the address; with none, getLocation is tried instead.
                            if (userPosition != null) {
                                map.clear();
                                isHandRouteChoosed = false;
                                routeStartMarker = map.addMarker(new MarkerOptions().position(userPosition).icon(
                                        BitmapDescriptorFactory.fromResource(R.drawable.start_marker)));
                                routeStartMarker.setDraggable(true);
                                // restoreMarkers clears the map again and re-adds the start marker
                                // from its position together with any taxi markers.
                                restoreMarkers();
                                map.moveCamera(CameraUpdateFactory.newLatLng(routeStartMarker.getPosition()));
                                map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAddressFromGpsRequest(
                                        (float) userPosition.latitude, (float) userPosition.longitude),
                                        context, BestTaxiRequestType.GPS2ADDRESS);
                            } else {
                                getLocation();
                            }
                            closeSatelliteMenu();
                        }
                    });
                    view.startAnimation(alphaAnimation);
                }
            }
        });

        orderOrderButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean buttonPressed = false;
                // Only ACTION_UP performs the click and consumes the event; other actions return
                // false and reach the view's normal handling.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    view.performClick();
                    buttonPressed = true;
                }
                return buttonPressed;
            }
        });

        orderFromWhereCityEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                String text = sequence.toString();
                // Case is ignored: "Budapest", "bp" or "BP" enable the district spinner, any other
                // text disables it and resets it to index 0.
                if (text.toUpperCase().equals("BUDAPEST") || text.toUpperCase().equals("BP") ) {
                    enableSpinner(orderFromWhereDistrictSpinner);
                } else {
                    disableSpinner(orderFromWhereDistrictSpinner);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        orderPassNrRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two radio buttons leave orderPassengerNumber as it was.
                switch (checkedId) {
                    case R.id.orderPassNr4RadioButton:
                        orderPassengerNumber = 4;
                        break;
                    case R.id.orderPassNr6RadioButton:
                        orderPassengerNumber = 6;
                        break;
                }

            }
        });

        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Dropping the start marker switches on hand-chosen mode and asks for the address
                // at its new position as GPS2ADDRESSMARKERSTART; the end marker uses
                // GPS2ADDRESSMARKEREND. The replies go to loadStartAddress or loadEndAddress,
                // which re-place the marker at the returned coordinates. Both coordinates are
                // narrowed to float for the request.
                if (marker.equals(routeStartMarker)) {
                    routeStartMarker = marker;

                    isHandRouteChoosed = true;

                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(parentActivity).getAddressFromGpsRequest(
                            (float) marker.getPosition().latitude, (float) marker.getPosition().longitude), context, BestTaxiRequestType.GPS2ADDRESSMARKERSTART);
                } else if (marker.equals(routeEndMarker)) {
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(parentActivity).getAddressFromGpsRequest(
                            (float) marker.getPosition().latitude, (float) marker.getPosition().longitude), getActivity(), BestTaxiRequestType.GPS2ADDRESSMARKEREND);
                }
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }
        });

        orderFromWhereLoadButton.setOnClickListener(this);
        orderFromWhereSaveButton.setOnClickListener(this);

        // onResume posts to this handler, so it must be created here, before the first resume.
        locationCheck = new Handler();

        // Without a restored position the camera starts at a random point from
        // MapUtils.getRandomBudapestLatLng at zoom 15.
        if (userPosition == null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(MapUtils.getRandomBudapestLatLng()));
            map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
        }

        orderFromWhereDistrictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen item's text becomes currentAddress's district and the route summary
                // text is refreshed.
                String dintrict = (String)parent.getItemAtPosition(position);
                currentAddress.setDistrict(dintrict);
                setFromAddressTextView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Switches the progress fragment from its loading indicator to the content.
        setContentShown(true);
    }

    /**
     * Greys out the shown item, disables the spinner and puts the selection back on index 0.
     */
    private void disableSpinner(Spinner spinner) {
        if (spinner.getSelectedView() != null)
            spinner.getSelectedView().setEnabled(false);
        spinner.setEnabled(false);
        spinner.setSelection(0);
    }

    /**
     * If the spinner has no shown item yet, index 1 is selected, past the index 0 that
     * disableSpinner resets to.
     */
    private void enableSpinner(Spinner spinner) {
        if (spinner.getSelectedView() != null) {
            spinner.getSelectedView().setEnabled(true);
        } else {
            spinner.setSelection(1);
        }

        spinner.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TaxiListActivity returns the chosen taxi under "selected_taxi"; it is attached to route
        // and the route is sent as ROUTEORDER. Other codes and cancelled results are ignored.
        if (TAXIACCOUNT_REQUEST == requestCode && resultCode == Activity.RESULT_OK) {
            TaxiAccount selectedTaxi = data.getParcelableExtra("selected_taxi");
            route.setTaxiAccount(selectedTaxi);

            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getRouteOrderRequest(route), context,
                    BestTaxiRequestType.ROUTEORDER);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the user position, the camera and the start marker's position, which is null when
        // there is no start marker; restoreFromBundle reads the same three keys.
        super.onSaveInstanceState(outState);

        outState.putParcelable("userPosition", userPosition);
        outState.putParcelable("cameraPosition", map.getCameraPosition());
        outState.putParcelable("userMarkerPosition", (routeStartMarker == null) ? null : routeStartMarker.getPosition());
    }

    /**
     * Only the start marker is rebuilt: when a marker position was saved it is re-added as
     * draggable, the camera returns to its saved position and zoom, and GPS2ADDRESS fills the
     * address again. cameraPosition is saved together with the marker position, so it is present
     * in that branch.
     */
    private void restoreFromBundle(Bundle oldInstanceState) {
        if (oldInstanceState != null) {
            userPosition = oldInstanceState.getParcelable("userPosition");
            LatLng markerPosition = oldInstanceState.getParcelable("userMarkerPosition");
            CameraPosition cameraPosition = oldInstanceState.getParcelable("cameraPosition");

            if (markerPosition != null) {
                routeStartMarker = map.addMarker(new MarkerOptions().position(markerPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker)));
                routeStartMarker.setDraggable(true);
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                map.animateCamera(CameraUpdateFactory.zoomTo(cameraPosition.zoom), 2000, null);
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAddressFromGpsRequest(
                        (float) routeStartMarker.getPosition().latitude, (float) routeStartMarker.getPosition().longitude), context, BestTaxiRequestType.GPS2ADDRESS);
            }

        }
    }

    /**
     * Each block tests the request type on its own, so a reply runs only the block for its type.
     * Apart from SERVICEROUTEUPDATE and GETALLFAVORITEADDRESS the blocks read result without a
     * null check, so they expect a reply object.
     */
    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject result) {
        // The poll result goes to a new PollAsyncTask; the previous task is cancelled when its
        // status is not RUNNING.
        if (BestTaxiRequestType.SERVICEROUTEUPDATE.equals(requestType) && result != null) {
            if(!pollAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                pollAsyncTask.cancel(true);
            }
            pollAsyncTask = new PollAsyncTask();
            pollAsyncTask.execute(result);
        }

        if(BestTaxiRequestType.ADDRESS_VALIDATE.equals(requestType)) {
            // The route returned by the server replaces the local one, and its start and end
            // addresses re-place the markers; loadStartAddress and loadEndAddress ignore a null
            // address.
            route = Route.fromJson(result.getAsJsonObject("route"));
            loadStartAddress(route.getStartAddress());
            loadEndAddress(route.getEndAddress());
        }

        if(BestTaxiRequestType.ROUTEGETALL.equals(requestType)) {
            // The badge shows how many routes are listed under routeRankableList; when
            // routeAcceptedList is not empty the taxis are drawn through a new PollAsyncTask and
            // the activity starts its own polling. Both calls cast the parent to UserMainActivity.
            int badgeCount = JsonHelper.getJsonArrayLength(result, "routeRankableList");
            ((UserMainActivity)parentActivity).setUpBadgeView(badgeCount);
            int acceptedRouteCount = JsonHelper.getJsonArrayLength(result, "routeAcceptedList");
            if(acceptedRouteCount > 0) {
                if(pollAsyncTask != null && !pollAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING))
                    pollAsyncTask.cancel(true);
                pollAsyncTask = new PollAsyncTask();
                pollAsyncTask.execute(result);
                ((UserMainActivity)parentActivity).startUserPoll();
            }
        }

        if(BestTaxiRequestType.GETALLNEARBYTAXI.equals(requestType)) {
            // With a taxiAccountList the choice of taxi opens in TaxiListActivity; without it an
            // error toast is shown and the route summary opens again.
            if(result.get("taxiAccountList") != null) {
                getNearByTaxiActivity(result);
            } else {
                ToastHelper.showToast(R.string.error_during_order, context);
                startSummaryDialog(route);
            }

        }

        // The reply must carry "saved". When JsonHelper gives null for "taxiAccount", saved shows
        // the ordered toast and moves the activity's pager to the route page, otherwise a server
        // error toast; when it is present and both flags are false, a no-taxi dialog opens. Other
        // combinations show nothing.
        if (BestTaxiRequestType.ROUTEORDER.equals(requestType) && result.get("saved") != null) {
            boolean saved = result.get("saved").getAsBoolean();
            Boolean taxiFound = JsonHelper.getBooleanObject(result, "taxiAccount");
            if (taxiFound == null) {
                if (saved) {
                    ToastHelper.showToast(R.string.route_ordered, context);
                    if (parentActivity instanceof UserMainActivity) {
                        ((UserMainActivity) parentActivity).userMainViewPager.setCurrentItem(UserMainActivity.USER_ROUTE_FRAGMENT_POS);
                    }
                } else {
                    ToastHelper.showToast(R.string.server_error, context);
                }
            } else {
                if (!saved && !taxiFound){
                    SimpleDialogFragment.SimpleDialogBuilder noTaxiFoundBuilder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                    .setMessage(R.string.no_taxi_found).setTargetFragment(UserOrderFragment.this, NO_TAXI_FOUND_REQUEST_CODE);
                    noTaxiFoundBuilder.setPositiveButtonText(R.string.suspend_confirm).show();
                }
            }

        }

        if (BestTaxiRequestType.ROUTEVALIDATE.equals(requestType)) {

            // The validated route replaces the local one; if the user already has a route a yes/no
            // dialog asks first, and yes leads through onPositiveButtonClicked to the same
            // checkRouteAndStartSummary as the no-route case.
            if(result.get("route") != null) {
                route = Route.fromJson(result.getAsJsonObject("route"));
                boolean hasActiveRoute = JsonHelper.getBoolean(result, "hasRoute");

                if (hasActiveRoute) {
                    SimpleDialogFragment.SimpleDialogBuilder hasRouteBuilder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                    .setTargetFragment(UserOrderFragment.this, HAS_ROUTE_DIALOG_REQUEST_CODE);
                    SimpleDialogFragment.SimpleDialogBuilder hasActiveRouteDialogBuilder = hasRouteBuilder.setMessage(R.string.has_route).setTitle(R.string.info)
                    .setPositiveButtonText(R.string.yes).setNegativeButtonText(R.string.no).setRequestCode(HAS_ROUTE_DIALOG_REQUEST_CODE);
                    hasActiveRouteDialogBuilder.show();
                } else {
                    checkRouteAndStartSummary();
                }
            } else {
                ToastHelper.showToast(R.string.server_error, context);
            }

        }

        if (BestTaxiRequestType.GPS2ADDRESSMARKERSTART.equals(requestType)) {
            // Marker-drag replies are parsed straight into an Address and loaded as the start or
            // the end address.
            Address address = gson.fromJson(result.toString(), Address.class);
            loadStartAddress(address);
        }

        if (BestTaxiRequestType.GPS2ADDRESSMARKEREND.equals(requestType)) {
            Address address = gson.fromJson(result.toString(), Address.class);
            loadEndAddress(address);
        }

        if (BestTaxiRequestType.GPS2ADDRESS.equals(requestType)) {
            // Null city, street or number become "" before they are written. The three fields are
            // set here only while the panel is neither anchored nor expanded; the summary text and
            // the start marker are updated in every case.
            currentAddress = gson.fromJson(result.toString(), Address.class);
            String cityText = "";
            String streetText = "";
            String numberText = "";

            if (currentAddress.getCity() != null) {
                cityText = currentAddress.getCity();
            }
            setDistrictSpinner(currentAddress, orderFromWhereDistrictSpinner);
            if (currentAddress.getStreet() != null) {
                streetText = currentAddress.getStreet();
            }
            if (currentAddress.getStreetNumber() != null) {
                numberText = currentAddress.getStreetNumber();
            }
            if (slideUpLayout.getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED && slideUpLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                orderFromWhereCityEditText.setText(cityText);
                orderFromWhereStreetEditText.setText(streetText);
                orderFromWhereHouseNrEditText.setText(numberText);
            }
            orderCurrentRouteTextView.setText(currentAddress.getShortAddress());
            loadStartAddress(currentAddress);

        }

        if (BestTaxiRequestType.ADDRESS2FAVORITES.equals(requestType)) {
            // The reply must carry "saved". A save shows a toast and re-validates the current
            // inputs; otherwise the isValid flag, and then isFavorite, decide which of three
            // failure messages is shown.
            boolean saved = result.get("saved").getAsBoolean();

            if (saved) {
                ToastHelper.showToast(R.string.saved, context);
                validateAddresses(getOrderRoute());
            } else {
                Boolean isValid = JsonHelper.getBooleanObject(result, "isValid");

                if(Boolean.TRUE.equals(isValid)) {
                    ToastHelper.showToast(R.string.address_not_valid, context);
                } else {
                    Boolean isFavorite = JsonHelper.getBooleanObject(result, "isFavorite");
                    if(Boolean.TRUE.equals(isFavorite)) {
                        ToastHelper.showToast(R.string.duplicate_favaddress, context);
                    } else {
                        ToastHelper.showToast(R.string.not_saved, context);
                    }
                }

            }

        }

        if (BestTaxiRequestType.GETALLFAVORITEADDRESS.equals(requestType) && result != null) {

            ArrayList<FavoriteAddress> favoriteAddressList = new ArrayList<FavoriteAddress>();

            JsonArray favoriteLisJsonArray = result.getAsJsonArray("favoriteAddressList");
            // An empty favorites list opens an information dialog; otherwise each entry is parsed
            // and the picker opens, and the user's choice comes back through
            // onFavoriteAddressSelected.
            if (favoriteLisJsonArray.size() == 0) {
                SimpleDialogFragment.SimpleDialogBuilder noFavoriteAddressBuilder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                .setTargetFragment(UserOrderFragment.this, NO_FAVORITE_ADDRESS_REQUEST_CODE);
                noFavoriteAddressBuilder.setMessage(R.string.no_favorite_address).setPositiveButtonText(R.string.suspend_confirm).show();
            } else {
                for (JsonElement jsonElement : favoriteLisJsonArray) {
                    favoriteAddressList.add(FavoriteAddress.fromJson(jsonElement.getAsJsonObject()));
                }
                loadFavoriteAddressList(favoriteAddressList);
            }
        }

    }

    /**
     * Parses the nearby taxis and opens TaxiListActivity with them and the current route; the
     * chosen taxi returns in onActivityResult under TAXIACCOUNT_REQUEST.
     */
    void getNearByTaxiActivity(JsonObject result) {
        JsonArray taxiAccountListArray = JsonHelper.getJsonArray(result, "taxiAccountList");
        ArrayList<TaxiAccount> taxiListFromServer = new ArrayList<TaxiAccount>();
        for (JsonElement jsonElement : taxiAccountListArray) {
            taxiListFromServer.add(TaxiAccount.fromJson(jsonElement.getAsJsonObject()));
        }
        Intent taxiListActivityIntent = new Intent(parentActivity, TaxiListActivity.class);
        taxiListActivityIntent.putParcelableArrayListExtra("taxiAccountList", taxiListFromServer);
        taxiListActivityIntent.putExtra("orderRoute", route);

        startActivityForResult(taxiListActivityIntent, TAXIACCOUNT_REQUEST);
    }

    private void checkRouteAndStartSummary() {
        // The passenger count is copied again because the route may just have been replaced by the
        // server's copy.
        route.setPassengerNumber(orderPassengerNumber);

        // The start address needs a server id; with an end address the two ids must differ.
        // Example: start id 7 and no end shows the summary, start 7 with end 7 shows the start-end
        // error, and a start without id asks the user to locate the start.
        if (route.getStartAddress() != null && route.getStartAddress().getId() != null) {
            if (route.getEndAddress() != null) {
                if (!route.getStartAddress().getId().equals(route.getEndAddress().getId())) {
                    startSummaryDialog(route);
                } else {
                    ToastHelper.showToast(R.string.start_end_route_error, context);
                }
            } else {
                    startSummaryDialog(route);
            }
        } else {
            ToastHelper.showToast(R.string.locate_route_start, context);
        }
    }

    /**
     * map.clear removes every marker, so the start and end markers are re-added as new draggable
     * markers at their old positions; when there is no start marker the summary text is emptied
     * instead.
     */
    private void restoreMarkers() {
        map.clear();

        if (routeStartMarker != null) {
            Marker oldStartMarker = routeStartMarker;
            routeStartMarker = map.addMarker(new MarkerOptions().position(oldStartMarker.getPosition()).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker)));
            routeStartMarker.setDraggable(true);
        } else {
            orderCurrentRouteTextView.setText("");
        }

        if (routeEndMarker != null) {
            Marker oldEndMarker = routeEndMarker;
            routeEndMarker = map.addMarker(new MarkerOptions().position(oldEndMarker.getPosition()).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_marker)));
            routeEndMarker.setDraggable(true);
        }

        // An exception while rebuilding taxi markers, as from a route whose taxi has a null
        // coordinate, is swallowed, so the start and end markers already drawn stay.
        try {
            // The taxi markers were removed with the others by map.clear(), so each is added again
            // under a new key, from a copy of the old keys.
            HashMap<Marker, Route> oldRouteMarkerHashMap = new HashMap<Marker, Route>(currentRouteMarkerHashMap);
            currentRouteMarkerHashMap.clear();
            for (Map.Entry<Marker, Route> entry : oldRouteMarkerHashMap.entrySet()) {

                LatLng currentTaxiPosition = new LatLng(entry.getValue().getTaxiAccount().getLat().floatValue(), entry.getValue()
                        .getTaxiAccount().getLon().floatValue());
                Marker currentTaxiMarker = map.addMarker(new MarkerOptions().position(currentTaxiPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxis_userert))
                        .title(entry.getValue().getTaxiAccount().getAccount().getName()));
                currentTaxiMarker.showInfoWindow();
                currentRouteMarkerHashMap.put(currentTaxiMarker, entry.getValue());

            }
        } catch (Exception e) {
        }

    }

    /**
     * Empties only the three start-address fields; currentAddress itself is not touched here.
     */
    private void clearStartAddress() {
        orderFromWhereCityEditText.setText("");
        orderFromWhereStreetEditText.setText("");
        orderFromWhereHouseNrEditText.setText("");
    }

    private void clearEndAddress() {
    }

    private void setFromAddressTextView() {
    	// A short address that begins with a space is shown as empty text.
    	if (currentAddress.getShortAddress().startsWith(" ")) {
    		orderCurrentRouteTextView.setText("");
    	} else {
    		orderCurrentRouteTextView.setText(currentAddress.getShortAddress());
    	}

    }

    private void setToAddressTextView() {
        if (endAddress.getShortAddress().startsWith(" ")) {
            return;
        }
    }

    /**
     * The given object itself becomes currentAddress, so later edits through the text watcher
     * change it. A marker is placed only when both coordinates are present, otherwise a bad-start
     * toast is shown; the fields and the summary are refreshed and the camera moves to the address
     * at zoom 15.
     */
    private void loadStartAddress(Address address) {
        if (address == null) {
            return;
        }
        currentAddress = address;

        if (currentAddress == null) {
            return;
        }

        if (routeStartMarker != null) {
            routeStartMarker.remove();
        }

        if (currentAddress.getLat() != null && currentAddress.getLon() != null) {
            LatLng startPosition = new LatLng(currentAddress.getLat().floatValue(), currentAddress.getLon().floatValue());
            routeStartMarker = map.addMarker(new MarkerOptions().position(startPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker)));
            routeStartMarker.setDraggable(true);
        } else {
            ToastHelper.showToast(R.string.bad_start_address, context);
        }

        // On the UI thread this runs at once, otherwise it is queued; the watcher flag is toggled
        // inside the runnable so it brackets exactly these setText calls.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onTextChangeEnabled = false;

                orderCurrentRouteTextView.setText(currentAddress.getShortAddress());
                setDistrictSpinner(currentAddress, orderFromWhereDistrictSpinner);
                orderFromWhereCityEditText.setText(currentAddress.getCity());
                orderFromWhereStreetEditText.setText(currentAddress.getStreet());
                orderFromWhereHouseNrEditText.setText(currentAddress.getStreetNumber());

                onTextChangeEnabled = true;
            }
        });

        if (currentAddress.getLat() != null && currentAddress.getLon() != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentAddress.getLat().floatValue(), currentAddress.getLon().floatValue())));
            map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
        }
    }

    private void loadEndAddress(Address address) {
        if (address == null){
            return;
        }
        if (endAddress == null){
            endAddress = new Address();
        }

        // endAddress holds a copy, so later changes to the caller's object do not reach it.
        endAddress = new Address(address);

        if (routeEndMarker != null) {
            routeEndMarker.remove();
        }

        // The old end marker has already been removed; a new one appears only when both
        // coordinates are present, otherwise a bad-end toast is shown.
        if (endAddress.getLat() != null && endAddress.getLon() != null) {
            routeEndMarker = map.addMarker(new MarkerOptions().position(new LatLng(endAddress.getLat().floatValue(), endAddress.getLon().floatValue()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_marker)));
            routeEndMarker.setDraggable(true);
        } else {
            ToastHelper.showToast(R.string.bad_end_address, context);
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onTextChangeEnabled = false;
                onTextChangeEnabled = true;
            }
        });

        if (endAddress.getLat() != null && endAddress.getLon() != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(endAddress.getLat().floatValue(), endAddress.getLon().floatValue())));
            map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
        }

    }

    /**
     * Upper-cases the district, strips "KERÜLET" and "DISTRICT" and trims it, then selects the
     * last entry of districts equal to the result, or index 0 when none matches. Example: "xi.
     * kerület" becomes "XI.". Without a district the spinner is disabled.
     */
    private void setDistrictSpinner(Address address, Spinner districtSpinner) {
        int pos = 0;
        if (address.getDistrict() != null) {
            enableSpinner(districtSpinner);
            String dist = address.getDistrict().toUpperCase().replace("KERÜLET", "").replace("DISTRICT", "").trim();
            for (int i = 0; i < districts.length; i++) {
                if (districts[i].equals(dist)) {
                    pos = i;
                }
            }
            districtSpinner.setSelection(pos);
        } else {
            disableSpinner(districtSpinner);
        }
    }

    private TextWatcher addressChangeTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        // The focused view decides which part of currentAddress the text goes to, so text set
        // while no address field has focus changes nothing here; the focused EditText is still
        // remembered for hiding the keyboard. Any exception is swallowed.
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                View currentFocus = ViewHelper.getCurrentFocus(getActivity());

                if (currentFocus instanceof EditText)
                    lastFocusedEditText = (EditText) currentFocus;

                if (onTextChangeEnabled && currentFocus != null) {
                    switch (currentFocus.getId()) {
                        case R.id.orderFromWhereCityEditText:
                            currentAddress.setCity(((EditText) currentFocus).getText().toString());
                            setFromAddressTextView();
                            break;
                        case R.id.orderFromWhereStreetEditText:
                            currentAddress.setStreet(((EditText) currentFocus).getText().toString());
                            setFromAddressTextView();
                            break;
                        case R.id.orderFromWhereHouseNrEditText:
                            currentAddress.setStreetNumber(((EditText) currentFocus).getText().toString());
                            setFromAddressTextView();
                            break;
                    }
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Parses a poll reply off the UI thread into accepted and suspended routes and builds the
     * suspended-route message, then redraws the taxi markers on the UI thread in onPostExecute.
     */
    private class PollAsyncTask extends AsyncTask<JsonObject, Void, ArrayList<Route>> {

        @Override
        protected ArrayList<Route> doInBackground(JsonObject... params) {
            JsonObject result = params[0];
            ArrayList<Route> taxiWaitingList = new ArrayList<Route>();

            JsonArray acceptedRouteListArray = JsonHelper.getJsonArray(result, "routeAcceptedList");
            for (JsonElement jsonElement : acceptedRouteListArray) {
                taxiWaitingList.add(Route.fromJson(jsonElement.getAsJsonObject()));
            }

            // When no route is accepted any more, an open taxi profile dialog is closed; the check
            // comes before suspended routes are added to the list.
            if(taxiWaitingList.size() == 0 && currentTaxiProfileDialogFragment != null) {
                currentTaxiProfileDialogFragment.dismiss();
                currentTaxiProfileDialogFragment = null;
            }

            JsonArray suspendedListArray = JsonHelper.getJsonArray(result, "routeSuspendedList");
            suspendedStringBuilder = new StringBuilder();
            for (JsonElement jsonElement : suspendedListArray) {
                Route route = Route.fromJson(jsonElement.getAsJsonObject());
                // A null or empty cause, or one matching none of the three SuspendCause values,
                // gets the generic suspended text.
                if(route.getSuspendCause() == null || route.getSuspendCause().equals("")) {
                    suspendedStringBuilder.append(getString(R.string.route_suspended));
                } else if(SuspendCause.DRIVER_SUSPENDED.toString().equals(route.getSuspendCause())) {
                    suspendedStringBuilder.append(getString(R.string.driver_suspended_suspendcause));
                } else if(SuspendCause.NOT_THERE.toString().equals(route.getSuspendCause())) {
                    suspendedStringBuilder.append(getString(R.string.not_there_suspendcause));
                } else if(SuspendCause.STORNOED.toString().equals(route.getSuspendCause())){
                    suspendedStringBuilder.append(getString(R.string.stornoed_suspendcause));
                } else {
                    suspendedStringBuilder.append(getString(R.string.route_suspended));
                }
                suspendedStringBuilder.append("\n\n");
                // Each suspended route adds its cause, a blank line, the start date in "yyyy.MM.dd
                // HH:mm:ss", the start address, the end address or an empty line, and another
                // blank line.
                suspendedStringBuilder.append(C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss").format(route.getStartDate()));
                suspendedStringBuilder.append("\n");
                suspendedStringBuilder.append(route.getStartAddress().getShortAddress());
                suspendedStringBuilder.append("\n");
                if(route.getEndAddress() != null)
                    suspendedStringBuilder.append(route.getEndAddress().getShortAddress());
                suspendedStringBuilder.append("\n\n");

                // Suspended routes are returned too, so onPostExecute can open the dialog for
                // them.
                taxiWaitingList.add(route);
            }

            return taxiWaitingList;
        }

        @Override
        protected void onPostExecute(ArrayList<Route> result) {
            // The taxi map is emptied first, so restoreMarkers redraws only the start and end
            // markers and the loop below adds a taxi marker for each ACCEPTED route.
            currentRouteMarkerHashMap.clear();
            restoreMarkers();
            for (Route route : result) {
                // Statuses are compared with the enum names; routes in any other state add
                // nothing.
                if (route.getOrderStatus().equals(OrderStatusType.ACCEPTED.toString())) {
                    LatLng currentTaxiPosition = new LatLng(route.getTaxiAccount().getLat().floatValue(), route.getTaxiAccount().getLon().floatValue());
                    Marker currentTaxiMarker = map.addMarker(new MarkerOptions().position(currentTaxiPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxis_userert))
                            .title(route.getTaxiAccount().getAccount().getName()));
                    currentTaxiMarker.showInfoWindow();
                    currentRouteMarkerHashMap.put(currentTaxiMarker, route);
                } else if (route.getOrderStatus().equals(OrderStatusType.SUSPENDED.toString()) && !isRouteSuspendedDialogShown) {
                    SimpleDialogFragment.SimpleDialogBuilder suspendConfirmBuilder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                    .setMessage(suspendedStringBuilder.toString()).setTitle(R.string.order).setPositiveButtonText(R.string.suspend_confirm)
                    .setCancelable(false).setTargetFragment(UserOrderFragment.this, SUSPENDED_ROUTE_DIALOG);
                    suspendConfirmBuilder.setRequestCode(SUSPENDED_ROUTE_DIALOG).show();
                    isRouteSuspendedDialogShown = true;
                }
            }
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Tapping a taxi's info window opens its quick profile; the dialog is kept so
                    // a later poll with no accepted route can close it.
                    if (currentRouteMarkerHashMap.containsKey(marker)) {
                        Route curRoute = currentRouteMarkerHashMap.get(marker);
                        currentTaxiProfileDialogFragment = TaxiQuickProfileDialogFragment.show(getActivity(), UserOrderFragment.this, TaxiQuickProfileDialogFragment.TAXI_QUICK_PROFILE_REQUEST_CODE, curRoute);
                    }
                }
            });
            super.onPostExecute(result);
        }

    }

    public void loadFavoriteAddress(Address address) {
        // As a start address the favorite is copied into currentAddress and also becomes
        // userPosition, so the my-location button and the distance check use it until the next
        // fix; the map is cleared, a new start marker is added and the fields are filled with the
        // watcher disabled.
        if (startOrendFavoriteList) {
            currentAddress = new Address(address);
            userPosition = new LatLng(address.getLat().floatValue(), address.getLon().floatValue());
            map.clear();
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(address.getLat().floatValue(), address.getLon().floatValue())));
            routeStartMarker = map.addMarker(new MarkerOptions().position(userPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker)));
            routeStartMarker.setDraggable(true);
            setDistrictSpinner(address, orderFromWhereDistrictSpinner);
            onTextChangeEnabled = false;
            orderCurrentRouteTextView.setText(currentAddress.getShortAddress());
            orderFromWhereCityEditText.setText(address.getCity());
            orderFromWhereStreetEditText.setText(address.getStreet());
            orderFromWhereHouseNrEditText.setText(address.getStreetNumber());
            onTextChangeEnabled = true;
        } else {
            // Otherwise only endAddress takes a copy; no marker or field changes.
            endAddress = new Address(address);
            onTextChangeEnabled = false;
            onTextChangeEnabled = true;
        }

    }

    public void loadFavoriteAddressList(ArrayList<FavoriteAddress> favoriteList) {
        FavoriteAddressDialogFragment.show(getActivity(), this, FavoriteAddressDialogFragment.FAVORITE_ADDRESS_LOAD_CODE, favoriteList);
    }

    public void saveAddressToFavorites(Address currentAddress) {
        FavoriteAddressSaveDialogFragment.show(getActivity(), this, FavoriteAddressSaveDialogFragment.FAVORITE_ADDRESS_SAVE_CODE, currentAddress);

    }

    /**
     * Overwrites currentAddress from the form: id, latitude and longitude become null, so the
     * address is described only by its text. The district is taken only from an enabled spinner,
     * and endAddress is reset to an empty Address.
     */
    public void updateAddressFromInputs() {
    	currentAddress.setId(null);
        if (orderFromWhereDistrictSpinner.isEnabled()) {
            currentAddress.setDistrict(orderFromWhereDistrictSpinner.getSelectedItem().toString());
        } else {
        	currentAddress.setDistrict(null);
        }
        currentAddress.setCity(orderFromWhereCityEditText.getText().toString());
        currentAddress.setStreet(orderFromWhereStreetEditText.getText().toString());
        currentAddress.setStreetNumber(orderFromWhereHouseNrEditText.getText().toString());
        currentAddress.setLat(null);
        currentAddress.setLon(null);
        endAddress = new Address();
    }

    /**
     * Replaces route with a new one: the start address is a copy holding only city, district,
     * street and number, the start date is now, the comment is set only when the field is not
     * empty, and the passenger count is added.
     */
    public Route getOrderRoute() {
        route = new Route();
        updateAddressFromInputs();
        route.setStartDate(new Date());

        if (currentAddress != null) {
            route.setStartAddress(currentAddress);

            Address updateStartAddress = new Address();
            updateStartAddress.setCity(currentAddress.getCity());
            updateStartAddress.setDistrict(currentAddress.getDistrict());
            updateStartAddress.setStreet(currentAddress.getStreet());
            updateStartAddress.setStreetNumber(currentAddress.getStreetNumber());

            route.setStartAddress(updateStartAddress);
        } else {
            ToastHelper.showToast(R.string.bad_start_address, context);
        }

        if (!EditTextHelper.isEditTextEmpty(orderCommentEditText)) {
            route.setComment(orderCommentEditText.getText().toString());
        }
        route.setPassengerNumber(orderPassengerNumber);

        return route;
    }

    @Override
    public void onFavoriteAddressSelected(FavoriteAddress selectedAddress) {
        loadFavoriteAddress(selectedAddress.getAddress());
    }

    @Override
    public void onFavoriteAddressSave(Address saveAddress, String favoriteAddressAlias) {
        // The chosen alias and address go to the server as ADDRESS2FAVORITES; the reply is handled
        // in onRequestFinished.
        BestTaxiRequestHandlerUtil.executeRequest(
                BestTaxiRequestFactory.getRequestFactory(context).getAddressToFavoritesRequest(saveAddress, favoriteAddressAlias), context,
                BestTaxiRequestType.ADDRESS2FAVORITES);
    }

    /**
     * Builds the same validate request as startOrderValidateRequest but tags it ADDRESS_VALIDATE,
     * so the reply only re-places markers instead of continuing the order.
     */
    private void validateAddresses(Route orderRoute) {
        if(orderRoute.getStartAddress() != null) {
            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(getActivity()).getRouteOrderValidateRequest(orderRoute), context, BestTaxiRequestType.ADDRESS_VALIDATE);
        } else {
            ToastHelper.showToast(R.string.choose_start_address, context);
        }
    }

    /**
     * Tagged ROUTEVALIDATE, so the reply continues toward the route summary.
     */
    private void startOrderValidateRequest(Route orderRoute) {
        if(orderRoute.getStartAddress() != null) {
            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(getActivity()).getRouteOrderValidateRequest(orderRoute), context, BestTaxiRequestType.ROUTEVALIDATE);
        } else {
            ToastHelper.showToast(R.string.choose_start_address, context);
        }
    }

    @Override
    public void onClick(View view) {
        if (OnClickHelper.occupy()) {
            // For a DEMO account every button except the order button opens the register prompt
            // instead; its positive answer, DEMO_DIALOG, starts registration and finishes the
            // activity.
            if(view.getId() != R.id.orderOrderButton && SharedPreferencesHelper.getDefaultAccountType(getActivity()).equals("DEMO")) {
                SimpleDialogFragment.SimpleDialogBuilder confirmBuilder = SimpleDialogFragment
                        .createBuilder(context, getFragmentManager()).setRequestCode(DEMO_DIALOG)
                        .setMessage(R.string.demo_app_register).setPositiveButtonText(R.string.demo_register_button).setNegativeButtonText(R.string.demo_no_button);
                confirmBuilder.show();
                return;
            }

            switch (view.getId()) {
                case R.id.orderFromWhereLoadAddressButton:
                    startOrendFavoriteList = true;
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getGetAllFavoriteAddressesRequest(), context,
                            BestTaxiRequestType.GETALLFAVORITEADDRESS);
                    break;
                case R.id.orderFromWhereAddressSaveButton:
                    updateAddressFromInputs();
                    saveAddressToFavorites(currentAddress);
                    break;
                case R.id.orderOrderButton:
                    // The order path reads the form into currentAddress first, then measures the
                    // distance between userPosition and currentAddress when both coordinates are
                    // present.
                    updateAddressFromInputs();
                    float pointDistance = 0;
                    if (userPosition != null && currentAddress != null) {
                        if (currentAddress.getLat() != null && currentAddress.getLon() != null) {
                            // Plain Euclidean distance in degrees times 100, with no Earth
                            // geometry. Example: a latitude difference of 0.0008 and longitude
                            // difference of 0.0006 give 100 × 0.001 = 0.1, not above the 0.1
                            // limit, so the order proceeds; pointDistance stays 0 while either
                            // coordinate is null.
                            double x = 100 * Math.sqrt(Math.pow((userPosition.latitude - currentAddress.getLat().floatValue()), 2)
                                    + Math.pow((userPosition.longitude - currentAddress.getLon().floatValue()), 2));
                            pointDistance = (float) x;
                        }

                        // Too far asks for confirmation first; yes comes back as ADDRESS_TOO_FAR
                        // and sends the same validate request, and break leaves the switch
                        // meanwhile.
                        if (pointDistance > 0.1f) {
                            SimpleDialogFragment.SimpleDialogBuilder addressTooFarBuilder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                            .setTargetFragment(UserOrderFragment.this, ADDRESS_TOO_FAR);
                            addressTooFarBuilder.setMessage(R.string.address_too_far).setPositiveButtonText(R.string.yes).setNegativeButtonText(R.string.no).show();
                            break;
                        } else {
                            startOrderValidateRequest(getOrderRoute());
                        }
                    } else if (currentAddress != null) {
                        startOrderValidateRequest(getOrderRoute());
                    } else {
                        ToastHelper.showToast(R.string.locate_route_start, context);
                    }

                    break;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Every fix updates userPosition and is passed on to the parent, which must be a
            // UserMainActivity for the cast to succeed.
            userPosition = new LatLng(location.getLatitude(), location.getLongitude());

            ((UserMainActivity)parentActivity).setUserPosition(userPosition);

            // On the first fix, or while there is no start marker, the fix goes into
            // currentAddress; the camera moves and GPS2ADDRESS runs only if the fix is outside the
            // visible map and there is still no start marker.
            if (firstPositionRequest || routeStartMarker == null) {
                currentAddress.setLat((float) location.getLatitude());
                currentAddress.setLon((float) location.getLongitude());
                currentAddress.setAccuracy(location.getAccuracy());

                LatLngBounds mapBounds = map.getProjection().getVisibleRegion().latLngBounds;

                if (!(mapBounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) && routeStartMarker == null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAddressFromGpsRequest(currentAddress), context,
                            BestTaxiRequestType.GPS2ADDRESS);
                }
                firstPositionRequest = false;
                // Hides the position-search indicator once a fix has been handled.
                positionSearchLinearLayout.setVisibility(View.GONE);
                setContentShown(true);
            } else if (!isHandRouteChoosed && slideUpLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                Location markerLocation = new Location("marker pos");
                markerLocation.setLatitude(routeStartMarker.getPosition().latitude);
                markerLocation.setLongitude(routeStartMarker.getPosition().longitude);

                // Only a move of more than 5 m from the start marker redraws it at the fix,
                // recentres the map and asks for the new address, so small jitter leaves the
                // marker and form alone.
                if (location.distanceTo(markerLocation) > 5) {// > 5 m

                    currentAddress.setLat((float) location.getLatitude());
                    currentAddress.setLon((float) location.getLongitude());
                    currentAddress.setAccuracy(location.getAccuracy());

                    map.clear();
                    routeStartMarker = map.addMarker(new MarkerOptions().position(userPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker)));
                    routeStartMarker.setDraggable(true);
                    restoreMarkers();
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentAddress.getLat().floatValue(), currentAddress.getLon().floatValue())));
                    map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAddressFromGpsRequest(
                            (float) userPosition.latitude, (float) userPosition.longitude), context, BestTaxiRequestType.GPS2ADDRESS);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed Play Services connection still calls getLocation, which falls back to
        // LocationManager while no location is known.
        getLocation();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (locationclient != null) {
            // Once connected, fused updates are requested every 30000 ms at balanced accuracy, and
            // LocationManager updates, if registered, are stopped so only one source keeps sending
            // fixes.
            locationrequest = LocationRequest.create();
            locationrequest.setInterval(30000);
            locationrequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationclient.requestLocationUpdates(locationrequest, this);
            getLocation();
            if (manager != null) {
                manager.removeUpdates(this);
            }
        }

    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Finds a current location and asks the server for its address. The fused client is tried
     * first: it is created only when Play Services are available and none exists yet, and its last
     * location is read when connected, otherwise it is asked to connect. location keeps the value
     * found, and the LocationManager fallback runs only while it is null. The result may be null;
     * exceptions are printed, not thrown.
     */
    private Location getLocation() {
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS && locationclient == null) {
                locationclient = new LocationClient(parentActivity, this, this);
                if (!locationclient.isConnected() && !locationclient.isConnecting()) {
                    locationclient.connect();
                }
                locationrequest = LocationRequest.create();
                locationrequest.setInterval(30000);
                if (!locationclient.isConnecting() && locationclient.isConnected()) {
                    locationclient.requestLocationUpdates(locationrequest, this);
                }
            }
            try {
                if (!locationclient.isConnecting()) {
                    if (locationclient.isConnected()) {
                        location = locationclient.getLastLocation();
                    } else {
                        locationclient.connect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (location == null) {
                if (manager == null) {
                    manager = (LocationManager) this.parentActivity.getSystemService(Context.LOCATION_SERVICE);
                }

                // getting GPS and network status
                isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isGPSEnabled || isNetworkEnabled) {
                    this.canGetLocation = true;
                    // First get location from Network Provider
                    if (isNetworkEnabled) {
                        // The network provider is tried first; GPS is asked only when network gave
                        // no last-known location. Each registers this fragment for updates at
                        // least 30 s apart.
                        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, 0, this);
                        if (manager != null) {
                            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                    // if GPS Enabled get lat/long using GPS Services
                    if (isGPSEnabled && location == null) {
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, 0, this);
                        if (manager != null) {
                            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
                // With a start marker the address coordinates follow the marker rather than the
                // fix; without one the camera moves to the fix at zoom 15. Either way GPS2ADDRESS
                // is then requested for currentAddress.
                if (routeStartMarker == null) {
                    currentAddress.setLat((float) location.getLatitude());
                    currentAddress.setLon((float) location.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentAddress.getLat().floatValue(), currentAddress.getLon().floatValue())));
                    map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                } else {
                    currentAddress.setLat((float) routeStartMarker.getPosition().latitude);
                    currentAddress.setLon((float) routeStartMarker.getPosition().longitude);
                }
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAddressFromGpsRequest(currentAddress), context,
                        BestTaxiRequestType.GPS2ADDRESS);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onRouteOrdered(final Route orderedRoute) {
        // The route confirmed in the summary dialog replaces route, which getNearByTaxiActivity
        // and onActivityResult then send on.
        this.route = orderedRoute;
    }

    private void closeSatelliteMenu() {
        // Calls within 20 ms of the first are ignored. Example: a click followed by a camera
        // change 10 ms later redraws the markers once.
        if (!isSatelliteMenuClosing) {
            isSatelliteMenuClosing = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSatelliteMenuClosing = false;
                }
            }, 20);
            restoreMarkers();
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The map calls this when the fragment becomes its location source; it enables the
        // my-location layer and fetches a fix through getLocation.
        map.setMyLocationEnabled(true);
        getLocation();
    }

    @Override
    public void deactivate() {
        map.setMyLocationEnabled(false);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Each code is tested separately; only the dialog that used the code can return it.
        if(requestCode == HAS_ROUTE_DIALOG_REQUEST_CODE) {
            checkRouteAndStartSummary();
        }
        if (requestCode == REMOVE_END_MARKER) {
            // Removing the end marker clears endAddress and the marker reference, then redraws
            // without it.
            endAddress = null;
            routeEndMarker = null;
            restoreMarkers();
            clearEndAddress();
        }
        if (requestCode == REMOVE_START_MARKER) {
            routeStartMarker = null;
            restoreMarkers();
            clearStartAddress();
        }
        if(requestCode == SUSPENDED_ROUTE_DIALOG) {
            // Confirming the suspended-route dialog sends ROUTEREJECT, then clears the shown flag
            // so a later suspended route can open the dialog again.
            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getSuspendConfirmRequest(), context,
                    BestTaxiRequestType.ROUTEREJECT);
            isRouteSuspendedDialogShown = false;
            restoreMarkers();
        }
        // The user confirmed ordering from an address far from their position, so validation
        // proceeds from the current form.
        if(requestCode == ADDRESS_TOO_FAR) {
            startOrderValidateRequest(getOrderRoute());
        }

        if(requestCode == DEMO_DIALOG) {
            startActivity(new Intent(getActivity(),UserRegistrationActivity.class));
            getActivity().finish();
        }

    }

    private void startSummaryDialog(Route route) {
        // Opens the route summary for the given route; confirming it comes back through
        // onRouteOrdered.
        RouteSummaryDialogFragment.show(getActivity(), UserOrderFragment.this, RouteSummaryDialogFragment.ROUTE_SUMMARY_DIALOG_CODE, route);
    }

}
