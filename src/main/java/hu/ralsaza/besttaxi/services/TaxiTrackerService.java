/*
 * Keeps a taxi driver's position and order lists in sync with the server while the driver is
 * working, as a bound, started Android service. Location comes from the Play services fused client
 * when it connects, with the platform network and GPS providers as fallback; a 30 s timer posts
 * each fix as a position update. Several Timers and one single-thread executor poll for routes,
 * cameras, counts and the driver's own orders, and every response returns to onRequestFinished,
 * which forwards it to the app's current activity on its UI thread. Order poll results are
 * compared with the previous poll to raise a notification for newly waiting routes, and a
 * connectivity receiver restarts tracking on reconnect.
 */
package hu.ralsaza.besttaxi.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;
import hu.ralsaza.besttaxi.activities.taxi.TaxiBaseActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity_;
import hu.ralsaza.besttaxi.entities.Address;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiResponseHandler;
import hu.ralsaza.besttaxi.requests.BestTaxiServiceRequestListener;
import hu.ralsaza.besttaxi.util.ApplicationHelper;
import hu.ralsaza.besttaxi.util.CroutonHelper;
import hu.ralsaza.besttaxi.util.ErrorHelper;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.NetworkUtil;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.SoundUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaxiTrackerService extends Service implements LocationListener,
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener,
com.google.android.gms.location.LocationListener, BestTaxiRequestActivityListener {

	private static final String LOGTAG = "TAXI_TRACKER_SERVICE";
	private Context context;
	private LocationManager manager;
	private NotificationManager notificationManager;
	/**
	 * Set only by checkRoutes, which resets it to false and then sets it when a waiting route
	 * absent from the previous poll appears; onRequestFinished reads it to decide whether the
	 * user's fragment gets an extra update.
	 */
	private boolean show_new_route_notification = false;
	/**
	 * Routes seen in the last order poll, made of the waiting, accepted and suspended lists. It
	 * stays null until the first poll response, which fills it without raising any notification.
	 */
	private ArrayList<Route> userNewRoutes;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Created with the no-argument constructor while the service is constructed, so it is bound to
	 * the main thread's looper, and Timer tasks post to it to run their work there instead of on
	 * the Timer thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Timer for the position update task. startTaxiGpsTracking replaces it on each call, so
	 * repeated calls never stack two position tasks.
	 */
	private Timer mTimer = null;
	private Timer allRouteTimer = null;
	private Timer userRouteTimer = null;
	private Timer routeLastHourTimer = null;
	private boolean isTracking = false;
	private volatile boolean isRunning = false;
	/**
	 * Most recent fix, written by getLocation and by both onLocationChanged callbacks, and read by
	 * GpsTrackTimerTask when it builds the position update.
	 */
	Location location; // location
	double latitude; // latitude
	double longitude; // longitude
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;
	private boolean isTaxiRouteLastHourTracking;
	private boolean isTaxiTracking;
	private boolean isTaxiServiceRouteTracking;
	private boolean isTaxiUserRouteTracking;
	private boolean isTaxiGpsTracking;
	private LocationClient locationclient;
	private LocationRequest locationrequest;
	/**
	 * Counts request errors reported through increaseErrorCount; at 5 the error screen opens and
	 * all tasks stop. clearErrorCount sets it back to 0 between errors.
	 */
	private int ERROR_COUNT = 0;
	/**
	 * Periods for the Timers: position updates and own-order polls every 30 s, all-route polls
	 * every 30 s, last-hour routes and cameras every 60 s.
	 */
	private static final long GPS_TRACK_INTERVAL = 30000;
	private static final long MAP_UPDATE_INTERVAL = 60000;
	private static final long ROUTE_WAITING_POLL_INTERVAL = 10000;
	private static final long FRAGMENT_DEFAULT_INTERVAL = 30000;
	private static final long ONE_SEC_INTERVAL = 1000;

	/* Update frequency in milliseconds */
	private static final long MIN_TIME_BW_UPDATES = 10000;
	/* Update frequency in meters */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	private String NETWORK_STATE_CHANGED = "android.net.wifi.STATE_CHANGE";
	private String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = getApplicationContext();
		this.manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		sharedPreferencesHelper = SharedPreferencesHelper
				.getSharedPreferencesHelperInstance(context);

		// Restores tracking after the service is recreated, using the saved work status.
		// startTaxiGpsTracking writes that status back as true.
		if (SharedPreferencesHelper.getTaxiWorkStatus(this.context)) {
			startTaxiGpsTracking();
		}

		Log.i(LOGTAG, "Tracking service running.");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		isRunning = false;
		// Platform listener updates, the fused client, every Timer and the executor are all
		// stopped here, so no task keeps posting to a destroyed service.
		manager.removeUpdates(this);

		if (locationclient != null && locationclient.isConnected()) {
			locationclient.removeLocationUpdates(this);
			locationclient = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		stopTaxiAllRouteTracking();
		stopTaxiUserRouteTracking();
		stopRouteLastHourTracking();
		executor.shutdownNow();

		// The receiver is registered on the first onStartCommand.
		unregisterReceiver(networkChangeReceiver);
		Log.i(LOGTAG, "Tracking service destroyed.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// onStartCommand can be delivered many times for one instance; this guard makes location
		// setup and receiver registration happen only on the first one.
		if (!isRunning) {
			this.startTracking();
			isRunning = true;
			registerReceiver(networkChangeReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}

		return super.onStartCommand(intent, flags, startId);
	}	

	public boolean isTracking() {
		return this.isTracking;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		Log.i(LOGTAG, "Location changed.");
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
	public IBinder onBind(Intent intent) {
		// Clients in the same process get the service object itself through
		// TrackerBinder.getService and call its public methods directly.
		return this.binder;
	}

	public class TrackerBinder extends Binder {
		public TaxiTrackerService getService() {
			Log.i(LOGTAG, "Service binded.");
			return TaxiTrackerService.this;
		}
	}

	private final IBinder binder = new TrackerBinder();

	/**
	 * Reacts to connectivity broadcasts. Only the mobile network is checked, so on Wi-Fi alone the
	 * disconnected branch runs and NetworkUtil.checkInternetIsActive makes the final decision. The
	 * crouton is kept in a field so a later connected broadcast can cancel it.
	 */
	private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
		Crouton noNetworkCrouton;

		@Override
		public void onReceive(final Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean mobileNetISAvailable = activeNetInfo != null ? activeNetInfo
					.isConnectedOrConnecting() : false;

			// Connected
			if (mobileNetISAvailable) {

				if (noNetworkCrouton != null) {
					noNetworkCrouton.cancel();
					noNetworkCrouton = null;
				}
				// Clears every crouton as well as the stored one, so croutons from any earlier
				// disconnect go away too.
				Crouton.cancelAllCroutons();

				// Tracking is restarted only while the saved work status is true.
				// startTaxiGpsTracking rebuilds the position timer and the poll executor, so a
				// reconnect resets them and fetches the orders at once.
				if (SharedPreferencesHelper.getTaxiWorkStatus(context)) {
					Log.i(LOGTAG, "NetworkBroadcastReceiver - TrackingRestarted.");
					startTracking();
					startTaxiGpsTracking();
					BaseActivity activity = ((BestTaxiApplication) context
							.getApplicationContext()).getCurrentActivity();
					if (activity != null) {
						activity.clearCroutons();
						activity.stopIntederminateProgress();
					}
				}

				// Disconnected
			} else if (SharedPreferencesHelper.getUseNoInternetNotification(context)){

				// The crouton and sound happen only when the user enabled the no-internet
				// notification and an activity is in front to show it.
				if (!NetworkUtil.checkInternetIsActive(context)) {
					BaseActivity activity = ((BestTaxiApplication) context
							.getApplicationContext()).getCurrentActivity();
					if (activity != null) {
						// INFINITE duration keeps the red message on screen until the connected
						// branch cancels it.
						noNetworkCrouton = CroutonHelper.getCrouton(
								R.string.no_internet,
								CroutonHelper.CROUTON_COLOR.RED, CroutonHelper.CROUTON_DURATION.INFINITE,
								activity);
						noNetworkCrouton.show();
						SoundUtil.playSoundWithUserSettings(getApplicationContext(), R.raw.bt_ring);
					}
				}
			}
		}
	};

	public void startTracking() {
		// getLocation creates and connects the fused client on first use; later calls only refresh
		// the cached location or reconnect the client.
		getLocation();
		Log.i(LOGTAG, "Tracking started.");
		this.isTracking = true;
	}

	public void stopTracking() {

		// The client is disconnected but kept, so a later getLocation or startTaxiGpsTracking
		// reconnects the same instance.
		if(locationclient != null) {
			locationclient.disconnect();
		}

		Log.i(LOGTAG, "Tracking stopped.");
		this.isTracking = false;
	}

	public int getErrorCount() {
		return this.ERROR_COUNT;
	}
	
	/**
	 * True only when the current activity is TaxiMainActivity showing pager page 0. Used to decide
	 * whether a route update goes to the user's fragment.
	 */
	public boolean isUserTaxiFragmentInForeground() {
		BaseActivity activity = ((BestTaxiApplication) this.context.getApplicationContext()).getCurrentActivity();
		if (activity!=null) {
			if(activity instanceof TaxiMainActivity) {
				if(((TaxiMainActivity) activity).getViewPagerCurrentSelection() == 0) {
					return true;
				}
			}
		}
		return false;		
	}
	
	public void increaseErrorCount() {
		this.ERROR_COUNT++;
		Log.i(LOGTAG, "Error count increased: " + Integer.toString(this.ERROR_COUNT));
		// The test is for equality, so the reset below keeps the count in the range 0 to 4. With
		// no clearErrorCount in between, the fifth error opens the error activity.
		if (this.ERROR_COUNT == 5) {
			String message = getString(R.string.service_error_count);
			ErrorHelper.startErrorActivity(getApplicationContext(), message);
			this.ERROR_COUNT = 0;
			// Stops every Timer, the executor and the location client. The service and the network
			// receiver keep running and the saved work status is unchanged, so a later connected
			// broadcast can start tracking again.
			stopServiceTasks();
		}
	}
	
	public void stopServiceTasks() {
		stopTracking();
		stopTaxiAllRouteTracking();
		stopTaxiUserRouteTracking();
		stopTaxiGpsTracking();
		stopRouteLastHourTracking();
	}

	public void clearErrorCount() {
		Log.i(LOGTAG, "Error count cleared."); 
		this.ERROR_COUNT = 0;
	}

	/**
	 * Each fetch method follows one pattern: it shows progress on the current activity, then runs
	 * the request with a listener that reports back to this service, so the result reaches
	 * onRequestFinished tagged with the given request type.
	 */
	public void getAllRoutes() {
		BaseActivity activity = ((BestTaxiApplication) context
				.getApplicationContext()).getCurrentActivity();
		if (activity != null) {
			activity.startIntedeterminateProgress();
		}
		BestTaxiResponseHandler taxiAllRouteHandler = BestTaxiRequestFactory
				.getRequestFactory(context).getTaxiAllRouteRequest();
		BestTaxiRequestHandlerUtil.executeRequest(taxiAllRouteHandler,
				new BestTaxiServiceRequestListener(this.context, this,
						taxiAllRouteHandler, false,
						BestTaxiRequestType.TAXIALLROUTE), context);
	}

	public void getWaitingRoutes() {
		BaseActivity activity = ((BestTaxiApplication) context
				.getApplicationContext()).getCurrentActivity();
		if (activity != null) {
			activity.startIntedeterminateProgress();
		}
		BestTaxiResponseHandler taxiWatingRouteHandler = BestTaxiRequestFactory
				.getRequestFactory(context).getAllRouteOrderWaitingRequest();
		BestTaxiRequestHandlerUtil.executeRequest(taxiWatingRouteHandler,
				new BestTaxiServiceRequestListener(this.context, this,
						taxiWatingRouteHandler, false,
						BestTaxiRequestType.ROUTEALLWAITING), context);
	}

	/**
	 * Fetches the driver's orders. startTaxiGpsTracking calls it at once and UserRouteTimerTask
	 * repeats the same request every 30 s.
	 */
	public void getAllRoute() {
		BaseActivity activity = ((BestTaxiApplication) context
				.getApplicationContext()).getCurrentActivity();
		if (activity != null) {
			activity.startIntedeterminateProgress();
		}
		BestTaxiResponseHandler allRouteHandler = BestTaxiRequestFactory
				.getRequestFactory(context).getAllRouteOrderRequest();
		BestTaxiRequestHandlerUtil.executeRequest(allRouteHandler,
				new BestTaxiServiceRequestListener(this.context, this,
						allRouteHandler, false,
						BestTaxiRequestType.ROUTEGETALL), context);
	}

	public void getRouteLastHour() {
		BaseActivity activity = ((BestTaxiApplication) context
				.getApplicationContext()).getCurrentActivity();
		if (activity != null) {
			activity.startIntedeterminateProgress();
		}
		BestTaxiResponseHandler taxiHandler = BestTaxiRequestFactory
				.getRequestFactory(context)
				.getTaxiAllRouteFromLastHourRequest();
		BestTaxiRequestHandlerUtil.executeRequest(taxiHandler,
				new BestTaxiServiceRequestListener(this.context, this,
						taxiHandler, false, BestTaxiRequestType.ROUTELASTHOUR),
						context);
	}

	public void getAllCamera() {
		BaseActivity activity = ((BestTaxiApplication) context
				.getApplicationContext()).getCurrentActivity();
		if (activity != null) {
			activity.startIntedeterminateProgress();
		}
		BestTaxiResponseHandler cameraHandler = BestTaxiRequestFactory
				.getRequestFactory(context)
				.getAllCameraRequest();
		BestTaxiRequestHandlerUtil.executeRequest(cameraHandler,
				new BestTaxiServiceRequestListener(this.context, this,
						cameraHandler, false, BestTaxiRequestType.CAMERAGETALL),
						context);
	}

	/**
	 * RoutesFromLastHour tracking and polling mechanism.
	 */

	public boolean isRouteLastHourTracking() {
		return this.isTaxiRouteLastHourTracking;
	}

	public void startRouteLastHourTracking() {

		// A non-null timer means polling is already active, so a second start does nothing. The
		// first run happens immediately because of the zero delay.
		if (this.routeLastHourTimer == null) {
			this.routeLastHourTimer = new Timer();
			this.isTaxiRouteLastHourTracking = true;
			Log.i(LOGTAG, "RoutesFromLastHour tracking started.");			
			this.routeLastHourTimer.scheduleAtFixedRate(new TaxiRouteLastHourTimerTask(), 0,
					MAP_UPDATE_INTERVAL);
		}
	}

	/**
	 * cancel stops future runs and purge drops the cancelled task; the field goes back to null so
	 * the next start makes a new Timer.
	 */
	public void stopRouteLastHourTracking() {

		if (this.routeLastHourTimer != null) {
			this.routeLastHourTimer.cancel();
			this.routeLastHourTimer.purge();
			this.isTaxiRouteLastHourTracking = false;
			Log.i(LOGTAG, "RoutesFromLastHour tracking stopped.");
			this.routeLastHourTimer = null;
		}
	}

	public boolean isTaxiUserRouteTracking() {
		return this.isTaxiUserRouteTracking;
	}

	public void startTaxiUserRouteTracking() {

		if (this.userRouteTimer == null) {
			this.userRouteTimer = new Timer();
			this.isTaxiUserRouteTracking = true;
			Log.i(LOGTAG, "User's routes tracking started.");
			this.userRouteTimer.scheduleAtFixedRate(new UserRouteTimerTask(), 0,
					GPS_TRACK_INTERVAL);
		}
	}

	public void stopTaxiUserRouteTracking() {

		if (this.userRouteTimer != null) {
			this.userRouteTimer.cancel();
			this.userRouteTimer.purge();
			this.isTaxiUserRouteTracking = false;
			Log.i(LOGTAG, "User's routes tracking stopped.");
			this.userRouteTimer = null;
		}
	}

	/**
	 * All route tracking and polling
	 */

	public boolean isTaxiAllRouteTracking() {
		return this.isTaxiTracking;
	}

	public void startTaxiAllRouteTracking() {

		// Same start pattern as the other pollers: runs TaxiAllRouteTimerTask at once, then every
		// 30 s.
		if (this.allRouteTimer == null) {
			this.allRouteTimer = new Timer();
			this.isTaxiTracking = true;
			Log.i(LOGTAG, "All routes tracking started.");
			this.allRouteTimer.scheduleAtFixedRate(new TaxiAllRouteTimerTask(), 0,
					FRAGMENT_DEFAULT_INTERVAL);
		}
	}

	public void stopTaxiAllRouteTracking() {

		if (this.allRouteTimer != null) {
			allRouteTimer.cancel();
			allRouteTimer.purge();
			this.allRouteTimer = null;
			Log.i(LOGTAG, "All routes tracking stopped.");
			this.isTaxiTracking = false;
		}
	}

	public boolean isGpsTracking() {
		return this.isTaxiGpsTracking;
	}

	/**
	 * Single worker thread for routePollTicker. A shut-down executor accepts no more tasks, so
	 * startTaxiGpsTracking replaces it on each start.
	 */
	private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(
			1);
	/**
	 * Runs once a second and moves the action bar progress in steps of 10, sending the order poll
	 * when the bar completes. The counter belongs to this one shared Runnable, so restarting GPS
	 * tracking continues it from its current value rather than from 0.
	 */
	private Runnable routePollTicker = new Runnable() {

		private int progressBar = 0;

		@Override
		public void run() {
			BaseActivity currentActivity = ((BestTaxiApplication) context.getApplicationContext()).getCurrentActivity();
			TaxiBaseActivity activity = currentActivity instanceof TaxiBaseActivity ? (TaxiBaseActivity) currentActivity : null;
			
			if (activity != null) {
				if(activity instanceof TaxiMainActivity) {
					((TaxiMainActivity) activity).setActionBarProgressBar(this.progressBar);
				} else {
					activity.setActionBarProgressBar(this.progressBar);
				}
			}
			
			// The runs show 0, 10 up to 100; after the eleventh run the counter reaches 110, the
			// poll is sent and it restarts at 0. With the 5 s initial delay and 1 s fixed delay,
			// the first poll goes out about 15 s after start and then roughly every 11 s.
			this.progressBar += 10;
			
			if (this.progressBar == 110) {
				Log.i(LOGTAG, "RoutePollTimerTask - User's routes tracking stopped.");
				final BestTaxiResponseHandler handler = BestTaxiRequestFactory
						.getRequestFactory(context).getTaxiPollRequest();
				// Tagged SERVICEROUTEUPDATE, so onRequestFinished compares this response with the
				// previous poll instead of only forwarding it.
				BestTaxiRequestHandlerUtil.executeRequest(handler,
						new BestTaxiServiceRequestListener(context,
								TaxiTrackerService.this, handler, false,
								BestTaxiRequestType.SERVICEROUTEUPDATE), context);
				this.progressBar = 0;
			}
		}
	};

	public void startTaxiGpsTracking() {
		
		// Any existing timer is cancelled and replaced so the position task below is scheduled
		// once per call.
		if (this.mTimer == null) {
			this.mTimer = new Timer();
			
		} else {
			this.mTimer.cancel();
			this.mTimer.purge();
			this.mTimer = new Timer();
		}
		
		// After stopTaxiGpsTracking or stopTracking the client is disconnected but not null; it is
		// reconnected here, and onConnected then requests updates again.
		if (this.locationclient != null) {
			if (!this.locationclient.isConnected()) {
				this.locationclient.connect();
			}
		}

		this.isTaxiGpsTracking = true;
		
		
		// The old executor is stopped before the new one is scheduled, so only one ticker runs
		// after repeated calls.
		this.executor.shutdownNow();
		this.executor = new ScheduledThreadPoolExecutor(1);
		this.executor.scheduleWithFixedDelay(routePollTicker,5, 1,TimeUnit.SECONDS);		
		
		// Fetches orders immediately instead of waiting for the first ticker poll.
		getAllRoute();
		SharedPreferencesHelper.setTaxiWorkStatus(true, this.context);
		this.mTimer.scheduleAtFixedRate(new GpsTrackTimerTask(), 0,
				GPS_TRACK_INTERVAL);
		Log.i(LOGTAG, "Taxi gps and route polling started...");
	}

	public void stopTaxiGpsTracking() {

		// Stops position updates and order polling but leaves the saved work status unchanged.
		if (this.mTimer != null) {
			this.mTimer.cancel();
			this.mTimer.purge();
			this.mTimer = null;
		}

		if(this.locationclient !=null) {
			this.locationclient.disconnect();
		}

		this.isTaxiGpsTracking = false;
		// Removes the new-routes notification, which checkRoutes posts under this same id.
		notificationManager.cancel(111);
		this.executor.shutdownNow();
		Log.i(LOGTAG, "Taxi gps and route polling stopped...");
	}

	public Location getLocation() {
		try {

			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

				// The client is created only once. connect is asynchronous, so isConnected is
				// normally still false right after it, and onConnected makes the update request.
				if (this.locationclient == null) {
					this.locationclient = new LocationClient(this,this, this);
					this.locationclient.connect();
					this.locationrequest = LocationRequest.create();
					this.locationrequest
					.setInterval(MIN_TIME_BW_UPDATES);
					if(this.locationclient.isConnected()) {
						this.locationclient.requestLocationUpdates(
								this.locationrequest, this);
					}
				}
			}

			// When Play services is unavailable the client is still null here; the exception that
			// follows is caught below and the platform fallback still runs.
			try {
				if(this.locationclient.isConnected()) {
					this.location = this.locationclient.getLastLocation();
				} else {
					this.locationclient.connect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The fallback runs while no fix is held or the fused client is not connected. It asks
			// the network provider first and tries GPS only if the network gave no cached fix. Each
			// requestSingleUpdate delivers later through onLocationChanged, and getLastKnownLocation
			// may return null.
			if (this.location == null || this.locationclient == null || !this.locationclient.isConnected()) {

				// getting GPS status
				this.isGPSEnabled = this.manager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

				// getting network status
				this.isNetworkEnabled = this.manager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				// With both providers off, location keeps whatever value it had, possibly null.
				if (!this.isGPSEnabled && !this.isNetworkEnabled) {
					// no network provider is enabled
				} else {
					this.canGetLocation = true;
					// First get location from Network Provider
					if (this.isNetworkEnabled) {
						// The single update arrives later through onLocationChanged; the cached
						// fix read next is the value returned now.
						this.manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
								this, null);
						Log.i(LOGTAG, "Network enabled");
						if (this.manager != null) {
							this.location = this.manager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (this.location != null) {
								this.latitude = this.location.getLatitude();
								this.longitude = this.location.getLongitude();
							}
						}
					}

					// if GPS Enabled get lat/long using GPS Services
					if (this.isGPSEnabled) {
						// GPS is asked only when the network provider gave no cached fix, so the
						// network result wins when both exist.
						if (this.location == null) {
							this.manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
							Log.i(LOGTAG, "GPS Enabled");
							if (this.manager != null) {
								this.location = this.manager
										.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if (this.location != null) {
									this.latitude = this.location.getLatitude();
									this.longitude = this.location
											.getLongitude();
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(LOGTAG, "GetLocation invoked.");
		return this.location;
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude() {
		// Refreshes the cached latitude from the current fix; before any fix it returns the
		// default 0.0, and the same holds for getLongitude.
		if (this.location != null) {
			this.latitude = this.location.getLatitude();
		}
		// return latitude
		return this.latitude;
	}

	/**
	 * Function to get longitude
	 * */
	public double getLongitude() {
		if (this.location != null) {
			this.longitude = this.location.getLongitude();
		}
		// return longitude
		return this.longitude;
	}

	/**
	 * Function to stop using GPS listener
	 * */
	public void stopUsingGPS() {
		if (manager != null) {
			manager.removeUpdates(this);
		}
	}


	@Override
	public void onRequestFinished(final BestTaxiRequestType requestType,
			final JsonObject jsonObject) {

		// Every result except the order poll goes straight to the current activity. The activity
		// is read again inside the Runnable because it may change before the UI thread runs it.
		if (!BestTaxiRequestType.SERVICEROUTEUPDATE.equals(requestType)) {
			final BaseActivity activity = ((BestTaxiApplication) this.context)
					.getCurrentActivity();
			if (activity != null) {
				Log.i(LOGTAG, "Fragment layout update invoked.");
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The current activity is read again inside the Runnable because it may
						// have changed, or gone, before the UI thread runs it.
						BaseActivity activity = ((BestTaxiApplication) TaxiTrackerService.this.context)
								.getCurrentActivity();
						if (activity != null) {
							activity.onRequestFinished(requestType, jsonObject);
							activity.clearCroutons();
						}
					}
				});
			}
		}

		// The three lists are merged into one; a missing array in the JSON depends on what
		// JsonHelper.getJsonArray returns for it.
		if (BestTaxiRequestType.SERVICEROUTEUPDATE.equals(requestType)) {
			Log.i(LOGTAG, "All route update request success.");
			ArrayList<Route> temporaryRoutes = new ArrayList<Route>();
			for (JsonElement element : JsonHelper.getJsonArray(jsonObject,
					"routeWaitingList")) {
				Route waitingRoute = Route.fromJson(element.getAsJsonObject());
				temporaryRoutes.add(waitingRoute);
			}

			for (JsonElement element : JsonHelper.getJsonArray(jsonObject,
					"routeAcceptedList")) {
				Route acceptedRoute = Route.fromJson(element.getAsJsonObject());
				temporaryRoutes.add(acceptedRoute);
			}

			for (JsonElement element : JsonHelper.getJsonArray(jsonObject,
					"routeSuspendedList")) {
				Route suspendedRoute = Route.fromJson(element.getAsJsonObject());
				temporaryRoutes.add(suspendedRoute);
			}

			// The first response only records a baseline. For example, if 3 routes are waiting
			// when tracking starts, no notification appears for them; only later arrivals count.
			if (this.userNewRoutes == null) {
				this.userNewRoutes = new ArrayList<Route>();
				this.userNewRoutes.addAll(temporaryRoutes);
			} else {
				checkRoutes(temporaryRoutes);
			}

			// show_new_route_notification still holds the value from the last checkRoutes, and
			// stays false until the second poll. When it is true and the user page is in front,
			// the activity receives this response here and also in the block below.
			if (isUserTaxiFragmentInForeground() && show_new_route_notification) {
				final BaseActivity activity = ((BestTaxiApplication) TaxiTrackerService.this.context)
						.getCurrentActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BaseActivity activity = ((BestTaxiApplication) TaxiTrackerService.this.context)
									.getCurrentActivity();
							if (activity != null) {
								activity.onRequestFinished(requestType, jsonObject);
								activity.clearCroutons();
							}
						}
					});
				}
			}
			
			// Each order poll is delivered to whatever activity is current, whether or not new
			// routes were found.
			if(((BestTaxiApplication) this.context)
					.getCurrentActivity()!=null) {
				final BaseActivity activity = ((BestTaxiApplication) this.context)
						.getCurrentActivity();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {						
						activity.onRequestFinished(requestType, jsonObject);
					}
				});

			}
		}

		if (BestTaxiRequestType.SERVICEPOSUPDATE.equals(requestType)) {
			Log.i(LOGTAG, "Position update request success.");
		}
	}

	public boolean isGpsEnabled() {
		return isGPSEnabled;
	}

	/**
	 * A route counts as new when its status matches WAITING and it is not in the previous list,
	 * judged by Route.equals. For example, previous [A waiting, B] and current [A waiting, C
	 * waiting, D waiting] give i = 2 and the title "2 " followed by the new_routes text.
	 */
	private void checkRoutes(ArrayList<Route> routes) {
		show_new_route_notification = false;
		int i = 0;
		for (Route route : routes) {
			if (route.getOrderStatus().equals(OrderStatusType.WAITING.toString())) {
				if (!this.userNewRoutes.contains(route)) {
					show_new_route_notification = true;
					i++;
				}
			}
		}

		// The current list becomes the baseline for the next poll even when notifications are
		// turned off, so routes are never reported twice.
		this.userNewRoutes = routes;
		// Notifications default to on when the setting is absent. Id 111 means each new
		// notification replaces the previous one, and FLAG_AUTO_CANCEL removes it when tapped.
		if (sharedPreferencesHelper.getBoolean("useNotification", true)) {
			if (show_new_route_notification) {
				String title = Integer.toString(i) + " "
						+ getString(R.string.new_routes);
				Intent contentIntent = new Intent(TaxiTrackerService.this,
						TaxiMainActivity_.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						TaxiTrackerService.this, 0, contentIntent, 0);
				Notification notification = new Notification(
						R.drawable.noti_icon, title,
						System.currentTimeMillis());
				notification.setLatestEventInfo(TaxiTrackerService.this, title,
						"Kattints!", pendingIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(111, notification);
				SoundUtil.playSoundWithUserSettings(getApplicationContext(), R.raw.bt_ring);
				// With the wake-lock setting on, which defaults to off, the device is woken and
				// the main screen is brought forward as well.
				if(sharedPreferencesHelper.getBoolean("useWakeLock", false)) {
					ApplicationHelper.partialWakeUpLock(this.context);
					startTaxiMainActivity();
				}
			}
		}
	}

	/**
	 * Runs every 30 s and posts its work to the main thread through mHandler.
	 */
	private class GpsTrackTimerTask extends TimerTask {

		@Override
		public void run() {

			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// When the fused client is connected, its update callbacks keep location
					// current, so getLocation runs only when the client is missing or not
					// connected.
					if(locationclient != null) {
						if(!locationclient.isConnected()) {	
							Log.i(LOGTAG, "FusedLocationProvider not connected, invoking single location update...");
							location = getLocation();
						}
					} else {
						location = getLocation();
					}

					// Without a fix no update is sent for this period; coordinates are cast to
					// float for the Address.
					if (location != null) {
						Address address = new Address();
						address.setLat((float) location.getLatitude());
						address.setLon((float) location.getLongitude());
						BestTaxiResponseHandler positionUpdateRequest = BestTaxiRequestFactory
								.getRequestFactory(context)
								.getTaxiAccountPositionUpdate(address);
						BestTaxiRequestHandlerUtil.executeRequest(
								positionUpdateRequest,
								new BestTaxiServiceRequestListener(context,
										TaxiTrackerService.this,
										positionUpdateRequest, false,
										BestTaxiRequestType.SERVICEPOSUPDATE),
										context);
						Log.i(LOGTAG, "GpsTrackTimerTask - GPS track spicerequest invoked.");
					}
				}
			});
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(LOGTAG, "FusedLocationProvider failed.");
		// On failure, getLocation is retried, which also consults the platform providers while the
		// fused client is not connected.
		getLocation();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.i(LOGTAG, "FusedLocationProvider connected.");
		// locationrequest is created together with the client in getLocation, so it exists
		// whenever this callback comes from that client.
		if(locationclient.isConnected()) {
			locationclient.requestLocationUpdates(locationrequest, this);
		}
	}

	@Override
	public void onDisconnected() {
		Log.i(LOGTAG, "FusedLocationProvider disconnected.");
	}

	private class RoutePollTimerTask extends TimerTask {

		@Override
		public void run() {
		}
	}

	private class UserRouteTimerTask extends TimerTask {

		/**
		 * Fetches the driver's orders every 30 s as ROUTEGETALL, the same request getAllRoute
		 * sends.
		 */
		public void run() {

			mHandler.post(new Runnable() {
				public void run() {

					BaseActivity activity = ((BestTaxiApplication) context
							.getApplicationContext()).getCurrentActivity();
					if (activity != null) {
						activity.startIntedeterminateProgress();
					}

					Log.i(LOGTAG, "UserRouteTimerTask - All user routes spicerequest invoked.");
					BestTaxiResponseHandler userRouteRequest = BestTaxiRequestFactory
							.getRequestFactory(context).getAllRouteOrderRequest();
					BestTaxiRequestHandlerUtil.executeRequest(userRouteRequest,
							new BestTaxiServiceRequestListener(context,
									TaxiTrackerService.this, userRouteRequest, false,
									BestTaxiRequestType.ROUTEGETALL), context);
				}
			});
		}
	}

	/**
	 * Each run sends two requests, all routes and the taxi count, and onRequestFinished forwards
	 * both to the current activity.
	 */
	private class TaxiAllRouteTimerTask extends TimerTask {

		@Override
		public void run() {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(LOGTAG, "TaxiAllRoute SpiceRequest invoked.");
					BaseActivity activity = ((BestTaxiApplication) context
							.getApplicationContext()).getCurrentActivity();
					if (activity != null) {
						activity.startIntedeterminateProgress();
					}

					BestTaxiResponseHandler allRouteRequest = BestTaxiRequestFactory
							.getRequestFactory(context).getTaxiAllRouteRequest();
					BestTaxiRequestHandlerUtil.executeRequest(allRouteRequest,
							new BestTaxiServiceRequestListener(context,
									TaxiTrackerService.this, allRouteRequest,
									false, BestTaxiRequestType.TAXIALLROUTE), context);
					BestTaxiResponseHandler taxiCountRequest = BestTaxiRequestFactory
							.getRequestFactory(context).getTaxiCountRequest();
					BestTaxiRequestHandlerUtil.executeRequest(taxiCountRequest,
							new BestTaxiServiceRequestListener(TaxiTrackerService.this.context,
									TaxiTrackerService.this, taxiCountRequest
									, false, BestTaxiRequestType.TAXICOUNT), TaxiTrackerService.this.context);
				}
			});
		}
	}

	private class NextPollBadgeTask extends TimerTask {

		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Unlike the other tasks, this one calls the fetch methods directly on the Timer's thread
	 * rather than posting to mHandler.
	 */
	private class TaxiRouteLastHourTimerTask extends TimerTask {

		@Override
		public void run() {
			Log.i(LOGTAG, "RoutesFromLastHour SpiceRequest invoked.");
			getRouteLastHour();
			getAllCamera();
		}
	}
	
	/**
	 * Starting from the service context requires FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK replaces
	 * any existing task. The main activity is not relaunched when it is already current.
	 */
	private void startTaxiMainActivity() {		
		BaseActivity activity = ((BestTaxiApplication) this.context)
				.getCurrentActivity();
		if(activity == null) {
			Intent taxiMainActivity = new Intent(context, TaxiMainActivity_.class);
			taxiMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(taxiMainActivity);
		} else {
			if(!(activity instanceof TaxiMainActivity)) {
				Intent taxiMainActivity = new Intent(context, TaxiMainActivity_.class);
				taxiMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(taxiMainActivity);

			}
		}
	}
}
