package hu.ralsaza.besttaxi.fragments.taxi;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.GoogleMap.OnCameraChangeListener;
import com.androidmapsextensions.GoogleMap.OnMyLocationButtonClickListener;
import com.androidmapsextensions.GoogleMap.OnMyLocationChangeListener;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.impl.OnMapReadyListener;
import com.devspark.progressfragment.SherlockProgressFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiBaseActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity;
import hu.ralsaza.besttaxi.animations.ExpandAnimation;
import hu.ralsaza.besttaxi.core.preferences.PreferenceClient;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.map.CompositeMarker;
import hu.ralsaza.besttaxi.util.map.MapUtils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

/**
 * This class will show in the Map Fragment that TAXI gives.
 * This map is centering to pinged location of TAXI
 */
public class TaxiMapFragment extends SherlockProgressFragment implements OnMapReadyListener, BestTaxiRequestActivityListener
{

	Context context;

	private CameraPosition cameraPosition;

	private GoogleMap mMap;

	TaxiBaseActivity parentActivity;

	private View rootView;

	private static final String MAPFRAGMENT_TAG = "mapfragmenttag";

	private static final Integer FOLLOWING_WAIT_TIME = 5000;

	Bundle savedBundle;

	boolean radioButtonRoutes_selected = true, radioButtonCameras_selected = true;

	private ViewGroup container;

	@InjectView(value = R.id.taxi_map_show_routes)
	RadioButton radioButtonRoutes;

	@InjectView(value = R.id.taxi_map_show_camera)
	RadioButton radioButtonCameras;

	@InjectView(value = R.id.taxi_map_switch_layout)
	LinearLayout taxiMapSwitchLayout;

	@InjectView(value = R.id.my_route)
	LinearLayout myRouteButton;

	@InjectView(value = R.id.taxiMap)
	LinearLayout mapLayout;
	
	@InjectView(value = R.id.taxiMapFollowingLinearLayout)
	LinearLayout taxiFollowingLinearLayout;
	

	Crouton taxiFollowCrouton;
	
	@InjectView(value = R.id.taxiMapFollowingTextView)
	TextView taxiFollowingTextView;
	
	/*
	 * Ebben vannak tárolva a taxik által az elmúlt 1 órában meghívott útvonalak
	 */
	private HashMap<Long, CompositeMarker> visibleRouteMarkers = new HashMap<Long, CompositeMarker>();

	/*
	 * Ebben vannak tárolva a minden taxi által érzékelt rendszám táblák koordinátái
	 */
	private HashMap<Long, CompositeMarker> visibleCameraMarkers = new HashMap<Long, CompositeMarker>();

	PreferenceClient preferenceClient;

	List<LatLng> cameraCoordinates = new ArrayList<LatLng>();

	private boolean FIRST_START = true;

	/**
	 * Az első hívás indíítja a térkép kirajzolásást
	 */
	private boolean FIRST_POSITION_REQUEST = true;

	/**
	 * Követi-e a térkép a készülék helyzetét
	 */
	private boolean IS_MAP_TRACKING_TAXI = true;

	private Location userLocation;

	MarkerResizeAsyncTask markerResizeAsyncTask = null;

	SupportMapFragment mapFragment;	

	/**
	 * Get new instance of tis fragment
	 * 
	 */
	public static TaxiMapFragment newInstance()
	{
		TaxiMapFragment fragment = new TaxiMapFragment_();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		// The inflated view is kept across view recreation. If it still sits in an old parent,
		// that parent is emptied so the same view can be returned and attached again. The layout
		// is inflated only once.
		if (rootView != null)
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
			{
				parent.removeAllViewsInLayout();
			}
		}
		else
		{
			rootView = inflater.inflate(R.layout.activity_taxi_map, container, false);
		}	
		ButterKnife.inject(this, rootView);
		parentActivity = (TaxiBaseActivity) getActivity();
		context = getActivity().getApplicationContext();		
		// A fresh map fragment is created on every view creation. addMapFragment adds it only when
		// no fragment is registered under MAPFRAGMENT_TAG yet.
		mapFragment = SupportMapFragment.newInstance();
		return rootView;
	}
	
	@Override
	public void onMapReady()
	{
		// initMap reads the map from the child fragment under MAPFRAGMENT_TAG, so that fragment
		// must be attached when this callback runs.
		initMap();
		if(IS_MAP_TRACKING_TAXI)
		{
			showTaxiFollowCrouton();
		}
	}

	@Override
	public void onStart()
	{		
		super.onStart();		
	}

	public void addMapFragment()
	{
		if(mapFragment == null)
		{			
			mapFragment = SupportMapFragment.newInstance();			
		}
		try
		{
			// Reuses the tagged child fragment if the manager still holds one, so only one map
			// fragment lives under the tag. Any exception from building or committing the
			// transaction is printed and ignored, and the map fragment is then not shown.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();			
			Fragment fragment = getChildFragmentManager().findFragmentByTag(MAPFRAGMENT_TAG);  
			if(fragment != null)
			{
				transaction.replace(R.id.taxiMap, fragment, MAPFRAGMENT_TAG);
			}
			else
			{
				transaction.add(R.id.taxiMap, mapFragment, MAPFRAGMENT_TAG);
			}
			transaction.addToBackStack(MAPFRAGMENT_TAG);
			transaction.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		this.savedBundle = savedInstanceState;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();	
	}

	public void addUncheckableListener(final RadioButton radioButton)
	{
		radioButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both buttons act as independent on/off switches. Each click flips its own flag,
				// then the checked state and marker visibility are rebuilt from the flags.
				RadioButton checkedRadioButton = (RadioButton) v;
				if (checkedRadioButton.equals(radioButtonRoutes))
				{
					radioButtonRoutes_selected = toggle(radioButtonRoutes_selected);
					Log.i("marker", visibleRouteMarkers.size() + "");
				}
				else if (checkedRadioButton.equals(radioButtonCameras))
				{
					radioButtonCameras_selected = toggle(radioButtonCameras_selected);
				}

				setRadioButtons();
				redrawMarkers();
			}
		});
	}

	public void setRadioButtons()
	{
		radioButtonCameras.setChecked(radioButtonCameras_selected);
		radioButtonRoutes.setChecked(radioButtonRoutes_selected);
	}

	void redrawMarkers()
	{
		// Also re-places the accepted route marker, so after each redraw it matches the route
		// currently backed up.
		MapUtils.setMarkersVisibility(visibleCameraMarkers, radioButtonCameras_selected);
		MapUtils.setMarkersVisibility(visibleRouteMarkers, radioButtonRoutes_selected);
		addAcceptedRouteMarker();
	}

	/**
	 * Megfordítja a boolean értékét
	 */
	public boolean toggle(boolean b)
	{
		return b ? false : true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The map fragment removed in onPause is added again here, so it is back after every pause.
		addMapFragment();
		// Data is requested before the camera move. zoomCameraIn does nothing until a location fix
		// has arrived and the map is ready.
		getData();	
		zoomCameraIn();
	}

	void zoomCameraIn()
	{	
		if(userLocation != null && mMap != null)
		{
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 15f));
		}
	}

	/**
	 * Activityből lekéri (hívja meg) a szükséges metódust is.
	 * 
	 */
	void getData()
	{
		/*
		 * HA a fragment még a PArentActivityhez van csatolva
		 */
		if (parentActivity != null && parentActivity instanceof TaxiMainActivity)
		{
			((TaxiMainActivity) parentActivity).getTaxiAllRouteFromLastHour();
			((TaxiMainActivity) parentActivity).getTaxiAllCamera();
			addAcceptedRouteMarker();
		}
	}

	/**
	 * Ez az első metódus ami lefut amikor a térkép betölt. Mindent itt lehet beállítani
	 * 
	 */
	private void initMap()
	{				
		mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAPFRAGMENT_TAG)).getExtendedMap();
		// Only the bottom padding is converted from dp; the other three values are raw pixels.
		mMap.setPadding(15, 40, 0, C.convertDpToPixel(65f, context));
		/*
		 * Ezt engedélyeki kell hogy használja majd a felhasználó
		 */
		mMap.setMyLocationEnabled(true);
		mMap.setOnCameraChangeListener(getCameraChangeListener());

		mMap.setClustering(new ClusteringSettings().enabled(false).addMarkersDynamically(true));

		addUncheckableListener(radioButtonCameras);
		addUncheckableListener(radioButtonRoutes);

		// The restored keys must match the ones written in onSaveInstanceState. Keeping the
		// restored position in cameraPosition makes the branch below skip moveMapCamera.
		if (savedBundle != null)
		{
			radioButtonRoutes_selected = savedBundle.getBoolean("radioButtonRoutes_selected");
			radioButtonCameras_selected = savedBundle.getBoolean("radioButtonCameras_selected");
			cameraPosition = savedBundle.getParcelable("cameraPosition");

			if (cameraPosition != null)
			{
				CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
				mMap.moveCamera(update);
			}
		}

		Location location = null;
		if (parentActivity instanceof TaxiMainActivity)
		{
			location = ((TaxiMainActivity) parentActivity).getLocation();
		}

		if (cameraPosition != null)
		{
			CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
			mMap.moveCamera(update);
		}
		else
		{
			moveMapCamera(location);
		}

		/*
		 * Amikor a device helyezte változik akkor gat keresi a változtatást a Liztener
		 */
		mMap.setOnMyLocationChangeListener(new OnMyLocationChangeListener()
		{
			@Override
			public void onMyLocationChange(Location location)
			{	
				userLocation = location;				
				// The first fix moves the camera even when tracking is off. Later fixes move it
				// only while tracking is on.
				if (FIRST_POSITION_REQUEST || IS_MAP_TRACKING_TAXI)
				{
					moveMapCamera(userLocation);				
				
					if(FIRST_POSITION_REQUEST)
					{
						showTaxiFollowCrouton();
					}
				}
			}
		});

		/*
		 * Automatikus követés bekapcsolva
		 */
		mMap.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener()
		{
			@Override
			public boolean onMyLocationButtonClick()
			{					
				// Clicking the location button switches tracking back on. Returning true marks the
				// click as handled, so only the camera moves made here take place.
				if(!IS_MAP_TRACKING_TAXI)
				{
					showTaxiFollowCrouton();
					IS_MAP_TRACKING_TAXI = true;
				}
				CameraUpdate update = CameraUpdateFactory.zoomTo(16.0f);
				mMap.animateCamera(update);
				update = CameraUpdateFactory.zoomTo(15.0f);
				mMap.animateCamera(update);
				moveMapCamera(userLocation);
				return true;
			}
		});
		
		/*
		 * Legutolsó választott útvonal mutatása térképen
		 */
		 myRouteButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view)
			{
				// The click is handled only when OnClickHelper.occupy() returns true.
				if(OnClickHelper.occupy())
				{
					Route route = preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync();
					
					if(route != null)
					{
						// Tracking is switched off first. Otherwise the next location fix would
						// pull the camera away from the route start.
						IS_MAP_TRACKING_TAXI = false;
						showTaxiUnFollowCrouton();
						CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(route.getStartAddress().getLat().floatValue(),route.getStartAddress().getLon().floatValue()), 15, 0, 0));
						mMap.animateCamera(update, 2000, null);
					}
				}
			}
		});
		 
		 taxiFollowingLinearLayout.setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View view)
				{
					if(OnClickHelper.occupy())
					{
						// Tapping the follow banner turns tracking off until the location button
						// is pressed again.
						IS_MAP_TRACKING_TAXI = false;
						showTaxiUnFollowCrouton();		
					}
				}
			});

		setContentShown(true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		removeMapFragment();		
	}
	
	public void removeMapFragment()
	{
		// executePendingTransactions carries out the removal at once, so it is finished before the
		// fragment pauses and before addMapFragment runs again in onResume.
		getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
		getChildFragmentManager().executePendingTransactions();
	}

	@Override
	public void onStop()
	{
		super.onStop();				
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Key names must match those read in initMap.
		outState.putBoolean("radioButtonCameras_selected", radioButtonCameras_selected);
		outState.putBoolean("radioButtonRoutes_selected", radioButtonRoutes_selected);

		if (mMap != null && mMap.getCameraPosition() != null)
		{
			outState.putParcelable("cameraPosition", mMap.getCameraPosition());
		}
	}


	@Override
	public void onRequestFinished(BestTaxiRequestType requestType, JsonObject jsonObject)
	{
		/**
		 * Szabad markereknek a koordinátái
		 */
		if (BestTaxiRequestType.ROUTELASTHOUR.equals(requestType))
		{
			if (jsonObject != null)
			{
				// Route markers are keyed by route id, so a route already on the map is not added
				// again when the list is fetched again.
				JsonArray jsonArray = JsonHelper.getJsonArray(jsonObject, "routeDoneList");
				for (JsonElement jsonElement : jsonArray)
				{
					JsonObject jObject = jsonElement.getAsJsonObject();
					addMarkersToMap(jObject.getAsJsonObject("addressFrom").get("lat").getAsFloat(), jObject.getAsJsonObject("addressFrom").get("lon").getAsFloat(), MapUtils.LAST_HOUR,
							jObject.get("id").getAsLong(), getDateFromString(jObject.get("startDate").getAsString()));
				}
			}
		}
		/**
		 * Ha taxi elfogadja az útvonelt meghagyja majd a markert a térképen
		 */
		if (BestTaxiRequestType.ROUTEACCEPT.equals(requestType))
		{
			if (jsonObject != null && JsonHelper.getBoolean(jsonObject, "saved"))
			{
				Route route = Route.fromJson(jsonObject.get("route").getAsJsonObject());
				preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(route);
			}
		}
		/*
		 * Útvonelt taxi visszadobja, ÚGY TŰNIK
		 */
		if (BestTaxiRequestType.ROUTEREJECT.equals(requestType))
		{
			// A rejection clears the backed-up route. The next redraw then removes the accepted
			// route marker, and showMyRouteButton hides the button.
			if (jsonObject != null && JsonHelper.getBoolean(jsonObject, "saved"))
			{
				Route.fromJson(jsonObject.get("route").getAsJsonObject());				
				preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(null);
			}
		}
		
		/*
		 * Utas találkozot küld?
		 */
		if (BestTaxiRequestType.ROUTEMEET.equals(requestType))
		{
			if (jsonObject != null && JsonHelper.getBoolean(jsonObject, "saved"))
			{
				Route route = Route.fromJson(jsonObject.get("route").getAsJsonObject());
				preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(route);
			}
		}
		
		/**
		 * Az összes cámera lekérése
		 */
		if (BestTaxiRequestType.CAMERAGETALL.equals(requestType))
		{
			if (jsonObject != null)
			{
				JsonArray jsonArray = JsonHelper.getJsonArray(jsonObject, "cameraList");
				/*
				 * Ebbe tárolja el az összes camera koordinátákat
				 */
				cameraCoordinates.clear();
				for (JsonElement jsonElement : jsonArray)
				{
					JsonObject jObject = jsonElement.getAsJsonObject();

					Float lat = jObject.getAsJsonObject("address").get("lat").getAsFloat();
					Float lon = jObject.getAsJsonObject("address").get("lon").getAsFloat();
					cameraCoordinates.add(new LatLng(lat, lon));
				}
				/**
				 * Megnézi hány cámera esik be a térképen megjelneíttett látószögbe.
				 */
				checkCamerasInProjection(cameraCoordinates);	
				// Only the first camera response shows the content view.
				if(FIRST_START)
				{
					setContentShown(true);
					FIRST_START = false;
				}
			}
		}
		// These run after every response type, including responses with a null body.
		redrawMarkers();
		parentActivity.stopIntederminateProgress();
		showMyRouteButton();
	}

	/**
	 * Minden szabad camerának a koordinátáit összehasonlítja
	 * 
	 * @param cameraCoordinates
	 */
	void checkCamerasInProjection(List<LatLng> cameraCoordinates)
	{
		/*
		 * Itten vizsgálom, hogy van-e beazon a látószögön belül a stabil cameraA
		 * HA van hozzáadja
		 */
		// Before the map is ready the coordinates stay in the list; the camera change after
		// initMap checks them again.
		if (mMap == null)
		{
			return;
		}
		LatLngBounds curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;
		// Counting down lets remove(i) drop the current entry without shifting the indices still
		// to be visited. Each coordinate inside the visible region becomes a camera marker keyed
		// by its coordinates (latitude bits high, longitude bits low), which stay the same for a
		// camera in every pass and response, and leaves the list, so it is not added twice.
		for (int i = cameraCoordinates.size() - 1; i >= 0; i--)
		{
			LatLng cameraPos = cameraCoordinates.get(i);
			/*
			 * HA benne van A potenciális cameras a látószögben a tiéd
			 */
			if (curScreen.contains(cameraPos))
			{
				addMarkersToMap(new Float(cameraPos.latitude), new Float(cameraPos.longitude), MapUtils.CAMERA, new Long(((long) Float.floatToIntBits((float) cameraPos.latitude) << 32) | (Float.floatToIntBits((float) cameraPos.longitude) & 0xFFFFFFFFL)), new Date());
				cameraCoordinates.remove(i);
			}
		}
	}
	
	void showMyRouteButton()
	{
		// INVISIBLE keeps the button's layout space while no route is backed up.
		if(preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync() != null && myRouteButton.getVisibility() != View.VISIBLE)
		{
			myRouteButton.setVisibility(View.VISIBLE);
		}
		else if(preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync() == null)
		{
			myRouteButton.setVisibility(View.INVISIBLE);
		}
	}

	private Date getDateFromString(String date)
	{
		// Parses text in the pattern yyyy.MM.dd HH:mm:ss. On a parse error the trace is printed
		// and null is returned.
		SimpleDateFormat sdf = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
		Date d = null;
		try
		{
			d = sdf.parse(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Hozzáadja az elfogadott útvonal markerét
	 */
	void addAcceptedRouteMarker()
	{
		// With a backed-up route the marker is redrawn at the route start. Without one, any
		// existing accepted route marker is removed.
		Route route = preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync();
		if(route != null)
		{
			addMarkersToMap(route.getStartAddress().getLat(), route.getStartAddress().getLon(), MapUtils.ACCEPTED_ROUTE, route.getId(), new Date());
		}
		else if (acceptedRouteMarker != null)
		{
			MapUtils.removeMarker(mMap, acceptedRouteMarker);
		}
	}

	private CompositeMarker acceptedRouteMarker;

	/**
	 * Meghíváskor ezekkel a koordinátákkal egy marker kerül elhelyezésre
	 * 
	 * @param lat
	 * @param lon
	 * @param markerType
	 */
	void addMarkersToMap(Float lat, Float lon, int markerType, Long markerIndex, Date date)
	{
		// Type 11 is a route marker and 14 a camera marker; each is added only once per key. Type
		// 15 is the single accepted route marker, and a new one always replaces the old. Before the
		// map is ready nothing is added; the next response and redraw add the markers.
		if (mMap == null)
		{
			return;
		}
		if (markerType == MapUtils.LAST_HOUR)
		{
			if (!visibleRouteMarkers.containsKey(markerIndex))
			{
				// Newer routes get the stronger marker of their quarter or half hour
				visibleRouteMarkers.put(markerIndex, date.after(DateUtils.addMinutes(new Date(), -15)) ? MapUtils.addLastQarter(mMap, lat, lon, radioButtonRoutes_selected, date)
						: date.after(DateUtils.addMinutes(new Date(), -30)) ? MapUtils.addLastHalfHour(mMap, lat, lon, radioButtonRoutes_selected, date)
						: MapUtils.addLastHour(mMap, lat, lon, radioButtonRoutes_selected, date));
			}
		}
		else if (markerType == MapUtils.ACCEPTED_ROUTE)
		{
			if (acceptedRouteMarker != null)
			{
				MapUtils.removeMarker(mMap, acceptedRouteMarker);
			}
			acceptedRouteMarker = MapUtils.addAcceptedRoute(mMap, lat, lon, true, date);
		}
		else if (markerType == MapUtils.CAMERA)
		{
			if (!visibleCameraMarkers.containsKey(markerIndex))
			{
				visibleCameraMarkers.put(markerIndex, MapUtils.addCamera(mMap, lat, lon, radioButtonCameras_selected, date, context));
			}
		}
		/*
		 * Minden egyes kiserő markeren végignéz
		 */
		Collection<CompositeMarker> collection = visibleRouteMarkers.values();
		// This pass runs after every insert, whatever the type. Each route marker with a timestamp
		// before date_ago has its marker removed from the map.
		Date date_ago = DateUtils.addHours(new Date(), -1);
		for (CompositeMarker routeMarker : collection)
		{
			if (routeMarker.getTimestamp().before(date_ago))
			{
				routeMarker.getMarker().remove();
			}
		}
	}

	/*
	 * Ez fut le akkor amikor a camera változik
	 */
	public OnCameraChangeListener getCameraChangeListener()
	{
		return new OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition position)
			{			
				setRadioButtons();
				/*
				 * Automatikus kamera ikonok scálása a zoomhoz
				 */
				if (position.zoom > 14)
				{
					checkCamerasInProjection(cameraCoordinates);
					// A running resize task is cancelled before a new one starts. A cancelled
					// AsyncTask does not run onPostExecute, so only the newest camera position
					// rewrites markers.
					if (markerResizeAsyncTask != null && markerResizeAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING))
					{
						markerResizeAsyncTask.cancel(true);
					}
					markerResizeAsyncTask = new MarkerResizeAsyncTask(mMap, visibleCameraMarkers, context);
					markerResizeAsyncTask.execute();
				}
				else
				{					
					if(IS_MAP_TRACKING_TAXI)
					{
						showTaxiUnFollowCrouton();
						IS_MAP_TRACKING_TAXI = false;	
					}					
					MapUtils.removeMarkers(mMap, visibleCameraMarkers);
				}
			}
		};
	}

	public void getRouteLastHour()
	{
		if (parentActivity instanceof TaxiMainActivity)
		{
			((TaxiMainActivity) parentActivity).getRouteLastHour();
		}
	}

	public void getAllCamera()
	{
		if (parentActivity instanceof TaxiMainActivity)
		{
			((TaxiMainActivity) parentActivity).getAllCamera();
		}
	}

	public void moveMapCameraForZoom(Location location, Boolean stopOnMyLocationButtonEvent)
	{
	}

	/**
	 * Location alapján mozgatja a térképet
	 * 
	 * FIXED LOCATION BEALLITVA KEZDETBEN, HA NINCS COORDINATA
	 * 
	 * @param location
	 */
	public void moveMapCamera(Location location)
	{
		try
		{
			CameraUpdate update;
			/*
			 * Kezdő position beállítás
			 */
			if (location == null)
			{
				update = CameraUpdateFactory.newLatLng(new LatLng(47.4978464432, 19.0401944518));
				CameraUpdateFactory.zoomTo(12);
			}
			else
			{
				update = CameraUpdateFactory.zoomTo(15.0f);
				update = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
			}
			// On the first call this also applies zoom 15 and clears FIRST_POSITION_REQUEST.
			// Exceptions, such as when mMap is still null, are printed and ignored.
			mMap.moveCamera(update);
			if (FIRST_POSITION_REQUEST)
			{
				update = CameraUpdateFactory.zoomTo(15.0f);
				mMap.animateCamera(update);
				FIRST_POSITION_REQUEST = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		try
		{
			// Clears the support Fragment's private child manager, so the next attach builds a new
			// one instead of reusing one tied to the old activity. If the support library has no
			// field by that name, detaching throws.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
	

	/**
	 * Ha UTAS ezt kattintaja akkor ez küldi a crouton azt, hogy-- taxi nem követi mostantól a térkép
	 */
	private void showTaxiUnFollowCrouton()
	{
		// The banner is touched only while the fragment is added, since getString needs an
		// attached activity. Showing the follow-off text collapses the banner.
		if(isAdded())
		{
			taxiFollowingLinearLayout.setVisibility(View.VISIBLE);
			taxiFollowingTextView.setText(getString(R.string.taxi_follow_off));
			ExpandAnimation.collapse(taxiFollowingLinearLayout);
		}
	}
	
	/**
	 * Ha UTAS ezt kattintaja akkor ez küldi a crouton azt, hogy-- taxi követi
	 */
	private void showTaxiFollowCrouton()
	{
		// Showing the follow-on text expands the banner. The same isAdded guard applies.
		if(isAdded())
		{
			taxiFollowingLinearLayout.setVisibility(View.VISIBLE);
			taxiFollowingTextView.setText(getString(R.string.taxi_follow_on));
			ExpandAnimation.expand(taxiFollowingLinearLayout);
		}
	}
	
	/**
	 * Ez a camera markereket nagyítja -> zoommal arányosan
	 *
	 */
	private class MarkerResizeAsyncTask extends AsyncTask<Void, Void, Boolean>
	{

		LatLngBounds bounds;

		GoogleMap map;

		HashMap<Long, MarkerOptions> newMarkerOptions;

		HashMap<Long, CompositeMarker> markers;

		HashMap<Long, LatLng> positions;

		CameraPosition cameraPosition;

		Context context;

		public MarkerResizeAsyncTask()
		{
		}

		/**
		 * The camera position and visible bounds are captured here, on the UI thread, so the
		 * background pass works against one fixed view. So are the positions of the markers whose
		 * stored zoom differs from the captured zoom: the UI thread goes on adding markers to the
		 * shared map, and map markers are read only on the UI thread.
		 */
		public MarkerResizeAsyncTask(GoogleMap map, HashMap<Long, CompositeMarker> markers, Context context)
		{
			this.map = map;
			this.markers = markers;
			this.newMarkerOptions = new HashMap<Long, MarkerOptions>();
			this.cameraPosition = map.getCameraPosition();
			this.context = context;
			bounds = map.getProjection().getVisibleRegion().latLngBounds;
			this.positions = new HashMap<Long, LatLng>();
			for (Map.Entry<Long, CompositeMarker> marker : markers.entrySet())
			{
				/*
				 * HA a zoom megegyezik az előző markeren belül tárolttal akkor nem számolom újra nnak a mérteét markernek
				 */
				if (marker.getValue().getZoom() == null || marker.getValue().getZoom() != cameraPosition.zoom)
				{
					positions.put(marker.getKey(), marker.getValue().getMarker().getPosition());
				}
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// This pass only builds new options, from the positions captured in the constructor.
			// Markers that lie outside the bounds are skipped. An exception ends the pass early,
			// keeping the options built so far.
			try
			{
				for (Map.Entry<Long, LatLng> marker : positions.entrySet())
				{
					LatLng latLng = marker.getValue();
					if (bounds.contains(latLng))
					{							
						MarkerOptions options = MapUtils.createCameraMarker(cameraPosition, new Float(latLng.latitude), new Float(latLng.longitude), context);
						newMarkerOptions.put(marker.getKey(), options);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{             
			try
			{
				// This runs on the UI thread. Each marker with new options is removed unless it is
				// already flagged as removed, then re-added and stored under the same key. Any
				// exception stops the loop silently.
				for (Map.Entry<Long, MarkerOptions> markerOption : newMarkerOptions.entrySet())
				{
					CompositeMarker curCompositeMarker = markers.get(markerOption.getKey());
					if(Boolean.FALSE.equals(curCompositeMarker.getRemoved()))
					{
						MapUtils.removeMarker(map, curCompositeMarker);
					}
					CompositeMarker compositeMarker = MapUtils.addCamera(mMap, curCompositeMarker, markerOption.getValue());
					markers.put(markerOption.getKey(), compositeMarker);
				}
			}catch(Exception e){

			}
		}

	}

}
