/*
 * Drives a taxi driver's order screen: a pull-to-refresh list of waiting and accepted routes plus
 * a section of rankable ones, which gives way to full panels when a route is picked up, suspended,
 * or the account is not activated. Work is sent to the server through BestTaxiRequestHandlerUtil,
 * tagged with a BestTaxiRequestType, and every reply comes back through onRequestFinished. That
 * method branches on the tag, parses routes from the JSON, refills the adapters and flips the
 * boolean flag fields. changeLayout, changeRouteSuspendLayout and the start-work methods read
 * those flags to decide visibility. Views are bound in onCreateView, listeners are wired in
 * onViewCreated, and each onResume asks again for the route lists and the taxi account.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.devspark.progressfragment.SherlockProgressFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiBaseActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiRankActivity;
import hu.ralsaza.besttaxi.adapters.SectionedAdapter;
import hu.ralsaza.besttaxi.adapters.TaxiActiveRouteListAdapter;
import hu.ralsaza.besttaxi.adapters.TaxiWorkAdapter;
import hu.ralsaza.besttaxi.animations.ExpandAnimation;
import hu.ralsaza.besttaxi.core.preferences.PreferenceClient;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.fragments.dialog.RouteRejectedNotThereDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IListPickerDialogListener;
import hu.ralsaza.besttaxi.interfaces.IRouteRejectedNotThereListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.SoundUtil;
import hu.ralsaza.besttaxi.util.TelephonyHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;
import hu.ralsaza.besttaxi.util.map.NavigationHelper;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Callbacks arrive from simple dialog buttons (told apart by request code), the navigation list
 * picker, the reject dialog and finished server requests. Each callback either sends a new request
 * or switches the visible panel.
 */
public class TaxiRouteFragment extends SherlockProgressFragment implements
		ISimpleDialogListener, IListPickerDialogListener,
		IRouteRejectedNotThereListener, BestTaxiRequestActivityListener {

	/**
	 * Hosts sectionAdapter. It is hidden whenever the pick, suspended or not-activated panel takes
	 * its place.
	 */
	PullToRefreshListView waitingRouteListView;

	/**
	 * Passed as section captions. The header view built in onViewCreated ignores the caption and
	 * always inflates the same divider layout.
	 */
	String  activeRoutesString,
			rankableRouteString;

	/**
	 * Shown instead of the route list while TAXI_PICK_DIALOG_SHOWN is true; see changeLayout.
	 */
	LinearLayout taxiPickLinearLayout;

	/**
	 * Shown instead of the list when the server reports the account as not activated.
	 */
	LinearLayout taxiNotActivatedLayout;

	/**
	 * These three step labels are coloured green or red by checkTaxiAccountIsActive, according to
	 * whether the matching picture or permit exists.
	 */
	TextView activationStepProfilePicText;

	TextView activationStepCarPicText;

	TextView activationStepPermitPicText;

	LinearLayout taxiRejectButton;

	LinearLayout taxiActivationRefresh;

	LinearLayout taxiMeetButton;

	TextView pickedUserTextView;

	TextView pickedUserRankCountTextView;

	/**
	 * Given a software layer in onViewCreated on API levels above Honeycomb.
	 */
	SizeableRatingBar pickedUserRateNumber;

	LinearLayout pickedUserPhoneButton;

	TextView pickedPhoneTextView;

	LinearLayout pickedUserIamHereButton;

	TextView pickedUserCommentTextView;

	ImageView userProfileImageView;

	/**
	 * Start-work panel. showStartWorkLayout and hideStartWorkLayout toggle it together with the
	 * activity's work menu item.
	 */
	LinearLayout taxiWorkLayout;
	
	LinearLayout taxiWorkButton;
	
	LinearLayout taxiSuspendConfirmButton;
	
	TextView taxiPickUserRoutetTextView;
	
	TextView taxiPickUserRouteEndTextView;

	/**
	 * Shown instead of the list while TAXI_ROUTE_SUSPEND_SHOWN is true; see
	 * changeRouteSuspendLayout.
	 */
	LinearLayout taxiRouteSuspendedLinearLayout;
	
	// Context, System
	Context context;
	LayoutInflater layoutInflater;
	/**
	 * Cast to TaxiMainActivity at many call sites, so the fragment only works fully inside that
	 * activity.
	 */
	TaxiBaseActivity parentActivity;
	
	private  CountDownTimer accountCheckTimer ;
	private static final int DIALOG_NOT_THERE = 23422;
	/**
	 * Request code for the "is your POS working" question. It is matched in both
	 * onPositiveButtonClicked and onNegativeButtonClicked.
	 */
	private static final int DIALOG_POS_WORKING = 112233;
	/**
	 * Request code handed to NavigationHelper. It is matched in onListItemSelected to start
	 * navigation.
	 */
	private static final int DIALOG_NAVIGATION = 144433;
	/**
	 * Request codes for the two credit dialogs. The button callbacks act only on
	 * DIALOG_POS_WORKING, so confirming these dialogs only dismisses them.
	 */
	private static final int BARELY_ENOUGH_REQUEST_CODE = 131;
	private static final int NOT_ENOUGH_REQUEST_CODE = 151;
	
	// Helpers
	PreferenceClient preferenceClient;
	
	// Date Helper
	SimpleDateFormat resFormatter;

	/**
	 * Built in onCreateView with the same date pattern as resFormatter.
	 */
	Gson gson;
	/**
	 * Formats the passenger rank with at most one decimal and no trailing zero: 4.67 becomes "4.7"
	 * and 5.0 becomes "5".
	 */
	DecimalFormat df;

	// Adapters 
	TaxiWorkAdapter adapterWork;
	/**
	 * Created in onViewCreated. It holds two sections, active routes (header disabled) and
	 * rankable routes.
	 */
	SectionedAdapter sectionAdapter = null;

	// Models
	Route lastFinishedRoute;
	/**
	 * Backing lists for the two adapters. They are written to and read from the saved instance
	 * state under "routeActive" and "routeRankable".
	 */
	ArrayList<Route> allWaitingRouteList = new ArrayList<Route>();
	ArrayList<Route> allRankableRouteList = new ArrayList<Route>();
	TaxiActiveRouteListAdapter adapterAllActiveRoute;
	TaxiActiveRouteListAdapter adapterAllRankableRoute;

	/**
	 * Saved in instance state, and re-shown as the pick panel or the suspended panel when the
	 * state is restored.
	 */
	Route taxiAcceptedRoute;
	Route taxiSuspendedRoute;
	TaxiAccount taxiAccount;
	/**
	 * The list row most recently expanded by a click. A USERRANKINFO reply is drawn into this
	 * view.
	 */
	View expandedView;
	/**
	 * True while the pick panel covers the list. showTaxiPickLayout does nothing while this is
	 * true, so a new route can only be shown after the flag is cleared.
	 */
	private boolean TAXI_PICK_DIALOG_SHOWN = false;
	/**
	 * True while the suspended panel covers the list.
	 */
	private boolean TAXI_ROUTE_SUSPEND_SHOWN = false;
	private boolean FIRST_START = true;
	/**
	 * True while the not-activated panel is shown. While it is true, showStartWorkLayout keeps the
	 * start-work panel hidden.
	 */
	private boolean TAXI_NOT_ACTIVED_SHOWN = false;

	/**
	 * Set on the first onResume. Until then initTaxiActiveRankableRouteListAdapter does not call
	 * setContentShown.
	 */
	private boolean viewInflated = false;
	/**
	 * Route last placed in the pick panel. Its id is compared with the server's first accepted
	 * route to decide whether the panel must be refilled.
	 */
	Route taxiPickedRoute;
	
	/**
	 * Keeps the application context for requests and activity starts, and keeps the host activity
	 * cast to TaxiBaseActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity().getApplicationContext();
		this.parentActivity = (TaxiBaseActivity) getActivity();
	}

	/**
	 * Inflates without a parent and binds the view fields. Nothing may touch those fields before
	 * ButterKnife.inject runs here.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate tha layout for this fragment
		View view = inflater.inflate(R.layout.fragment_taxi_route, null);
		ButterKnife.inject(this, view);
		
		this.layoutInflater = inflater;
		this.resFormatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
		this.gson = new GsonBuilder().setDateFormat("yyyy.MM.dd HH:mm:ss").create();
		this.df = new DecimalFormat("##.#");
		
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Each time the fragment becomes visible, for example in a pager, the taxi account is
	 * requested again so the activation state stays current.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {
			getTaxiAccountRequest();
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The test is strictly greater than Honeycomb: API 11 keeps the default layer, while API
		// 12 and later render the rating bar in software.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			pickedUserRateNumber.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The header ignores its caption and always reuses or inflates the same divider row.
		sectionAdapter = new SectionedAdapter() {
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {

				if (convertView == null)
					convertView = layoutInflater.inflate(R.layout.route_list_divider, null);
				
				return convertView;
			}

		};

		this.waitingRouteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Like the other click handlers here, this acts only when OnClickHelper.occupy()
				// returns true.
				if (OnClickHelper.occupy()) {
					final Route selectedRoute = (Route) parent.getItemAtPosition(position);
					// Statuses are compared through their string forms. A rankable route opens the
					// rank screen; any other route expands its row instead.
					if (selectedRoute.getOrderStatus().toString()
							.equals(OrderStatusType.RANKABLE.toString())) {
						// rankable route
						// navigate to rank activity
						final Intent rankActivity = new Intent(context, TaxiRankActivity.class);
						// The start goes through the application context, not an activity, so the
						// intent needs FLAG_ACTIVITY_NEW_TASK.
						rankActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						rankActivity.putExtra("routeToBeRanked", selectedRoute);
						context.startActivity(rankActivity);
					} else {
						// The expanded row is kept in expandedView so that a later USERRANKINFO
						// reply can fill it.
						expandedView = view.findViewById(R.id.routeListLayout);
						ExpandAnimation expandAni = new ExpandAnimation(expandedView, 500);
						expandedView.startAnimation(expandAni);
					}
				}
				
			}
		});

		// A pull re-sends the ROUTEGETALL request. The spinner stops once the reply refills the
		// adapters, or when a FRAGMENTLAYOUTENABLE result arrives.
		this.waitingRouteListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
						context).getAllRouteOrderRequest(), context,
						BestTaxiRequestType.ROUTEGETALL);

			}
		});
		
		// restore saved state
		if (savedInstanceState != null) {
			// Rebuilds both adapters over the restored lists and re-adds the two sections,
			// disabling the header of the active one, before any server reply arrives.
			allWaitingRouteList = savedInstanceState.getParcelableArrayList("routeActive");
			allRankableRouteList = savedInstanceState.getParcelableArrayList("routeRankable");
			adapterAllActiveRoute = new TaxiActiveRouteListAdapter(context,
					R.layout.taxi_active_route_list_item_header, allWaitingRouteList);
			adapterAllRankableRoute = new TaxiActiveRouteListAdapter(context,
					R.layout.taxi_active_route_list_item_header, allRankableRouteList);
			sectionAdapter.clearSections();
			SectionedAdapter.Section section = sectionAdapter.new Section(activeRoutesString, adapterAllActiveRoute);
			section.disableHeader();
			sectionAdapter.addSection(section);
			sectionAdapter.addSection(rankableRouteString, adapterAllRankableRoute);
			waitingRouteListView.setAdapter(sectionAdapter);
			// A restored accepted or suspended route brings back its panel at once, with the
			// buttons bound to that route.
			taxiAcceptedRoute = savedInstanceState.getParcelable("routeAccepted");
			taxiSuspendedRoute = savedInstanceState.getParcelable("routeSuspended");
			if (taxiAcceptedRoute != null) {
				showTaxiPickLayout(taxiAcceptedRoute);
			}
			if (taxiSuspendedRoute != null) {
				showRouteSuspendedLayout(taxiSuspendedRoute);
			}
		}
		// The stored work flag decides whether the start-work panel shows. A driver who is already
		// working skips it.
		if (SharedPreferencesHelper.getTaxiWorkStatus(context)) {
			hideStartWorkLayout();
		} else {
			showStartWorkLayout();
		}
		
		// This button needs a loaded taxiAccount. If none is loaded it only fetches the account,
		// and the driver must tap again. With a POS, the yes/no answer goes through setPosWorking,
		// and work starts only after the SETPOSWORKING reply says saved.
		taxiWorkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (OnClickHelper.occupy()) {
					if (taxiAccount != null) {
						if (taxiAccount.getHasPos()) {
								SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager()).
														setCancelable(false).
														setTargetFragment(TaxiRouteFragment.this, DIALOG_POS_WORKING).
														setPositiveButtonText(R.string.yes).
														setNegativeButtonText(R.string.no).
														setMessage(R.string.is_your_pos_working).
														show();
						} else {
							startWork();
						}
					} else {
						getTaxiAccountRequest();
					}
				}
				
			}
		});
		
		// Re-fetches the account, so the activation checklist and its colours update from the
		// reply.
		taxiActivationRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (OnClickHelper.occupy()) {
					getTaxiAccountRequest();
				}
				
			}
		});
	}

	/**
	 * Binds the confirm button to this route, plays the ring according to the user's sound
	 * settings, and covers the list. Confirming hides the panel at once, without waiting for the
	 * ROUTESUSPENDCONFIRM reply, which then reloads the routes through the activity.
	 */
	void showRouteSuspendedLayout(final Route suspendedRoute) {
		taxiSuspendConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnClickHelper.occupy()) {
					BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
							context).getSuspendConfirmRequest(suspendedRoute), context,
							BestTaxiRequestType.ROUTESUSPENDCONFIRM);
					TAXI_ROUTE_SUSPEND_SHOWN = false;
					changeRouteSuspendLayout();
				}
			}
		});
		
		SoundUtil.playSoundWithUserSettings(context, R.raw.bt_ring);
		TAXI_ROUTE_SUSPEND_SHOWN = true;
		changeRouteSuspendLayout();
	}

	/**
	 * Polling is started through TaxiMainActivity, so this only works when the host is that
	 * activity.
	 */
	void startWork() {
		((TaxiMainActivity) this.parentActivity).startServicePolling();
		hideStartWorkLayout();
	}

	/**
	 * Fills the pick panel from the route's passenger account and binds every button to this
	 * route. The whole body is skipped while TAXI_PICK_DIALOG_SHOWN is set.
	 */
	void showTaxiPickLayout(final Route selectedRoute) {
		if (!TAXI_PICK_DIALOG_SHOWN) {
				
				if (selectedRoute.getUserAccount().getName() != null)
					pickedUserTextView.setText(selectedRoute.getUserAccount().getName());
				
					
				// A rank of 0 or less shows "-". A rank of 4.67 with 12 ratings gives the label
				// followed by "4.7 (12)".
				String userRankText = "-";
					
				if (selectedRoute.getUserAccount().getCurrentRank() > 0) {
					userRankText = df.format(selectedRoute.getUserAccount().getCurrentRank());
				}
				taxiPickUserRoutetTextView.setText(selectedRoute.getStartAddress().getFullAddress());
				if (selectedRoute.getEndAddress() != null) {
					taxiPickUserRouteEndTextView.setText(selectedRoute.getEndAddress().getFullAddress());
				}
				// The end address is written but always hidden. Only the start address is shown,
				// and tapping it opens navigation to the start coordinates.
				taxiPickUserRouteEndTextView.setVisibility(View.GONE);
				taxiPickUserRoutetTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						NavigationHelper.showNavigation((TaxiMainActivity) parentActivity, TaxiRouteFragment.this, DIALOG_NAVIGATION,
								String.valueOf(selectedRoute.getStartAddress().getLat()), String.valueOf(selectedRoute.getStartAddress().getLon()));
						
					}
				});
					
				// getString needs the fragment to be attached, so these two labels are only set
				// while isAdded() is true.
				if (isAdded()) {
					pickedUserRankCountTextView.setText(getString(R.string.ranks_count) + userRankText + " (" + Integer.toString(selectedRoute.getUserAccount().getRankCount()) + ")");
					pickedPhoneTextView.setText(getString(R.string.call_passenger));				
				}
					
				pickedUserRateNumber.setRating(selectedRoute.getUserAccount().getCurrentRank());
					
				String comment = ""; 
					
				if (selectedRoute.getComment() != null) {
					comment = selectedRoute.getComment();
				}
					
				pickedUserCommentTextView.setText(comment);
					
				// The picture loads only when there is a profile picture with a positive image id.
				// Otherwise the previous image stays in the view.
				if (selectedRoute.getUserAccount().getProfilePic() != null && selectedRoute.getUserAccount().getProfilePic().getImageId() > 0) {
					String url = BestTaxiRequestUrlFactory.getInstance(context).getPictureUrl(selectedRoute.getUserAccount().getProfilePic().getImageId());
					((TaxiMainActivity) parentActivity).getImageLoader().displayImage(url,  userProfileImageView);
				}
					
					//Button clicks
				taxiRejectButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (OnClickHelper.occupy()) {
							RouteRejectedNotThereDialogFragment.show(getActivity(), TaxiRouteFragment.this, RouteRejectedNotThereDialogFragment.DIALOG_NOT_THERE, selectedRoute);
						}
						
					}
				});
					
				// Sends ROUTEMEET, closes the panel without waiting for the reply, and records the
				// route as lastFinishedRoute.
				taxiMeetButton.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						if (OnClickHelper.occupy()) {
							BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
									context).getRouteMeetRequest(selectedRoute), context,
									BestTaxiRequestType.ROUTEMEET);			
							TAXI_PICK_DIALOG_SHOWN = false;
							changeLayout();
							lastFinishedRoute = selectedRoute;
						}
					}
				});
					
				pickedUserPhoneButton.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						if (OnClickHelper.occupy()) {
							// The number is the country code followed directly by the number
							// ending, then trimmed. A null part would come through as the text
							// "null".
							String phoneNumber = selectedRoute.getUserAccount().getPhoneCountryCode() + selectedRoute.getUserAccount().getPhoneNumberEnding();
							TelephonyHelper.startDialActivity(context, phoneNumber.trim());
						}
					}
				});
				
				// Sends TAXIARRIVED and leaves the pick panel open.
				pickedUserIamHereButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
								context).getTaxiArrivedRequest(selectedRoute), context,
								BestTaxiRequestType.TAXIARRIVED);
					}
				});
				// The flag is set last, after all bindings, and changeLayout then swaps the list
				// for the panel.
				TAXI_PICK_DIALOG_SHOWN = true;
				changeLayout();
		}
		
	}
	
	/**
	 * Does nothing while the not-activated panel is up or before the views are bound. Showing the
	 * panel hides the activity's work menu item, so only one way to start work is visible.
	 */
	public void showStartWorkLayout() {
		if (!TAXI_NOT_ACTIVED_SHOWN && taxiWorkLayout != null) {
			taxiWorkLayout.setVisibility(View.VISIBLE);
			((TaxiMainActivity) this.parentActivity).hideTaxiWorkMenuItem();				
		}
	}
	
	void hideStartWorkLayout() {
		taxiWorkLayout.setVisibility(View.GONE);
		((TaxiMainActivity) this.parentActivity).showTaxiWorkMenuItem();	
	}
	
	/**
	 * The suspended panel and the list always take opposite visibilities, following
	 * TAXI_ROUTE_SUSPEND_SHOWN.
	 */
	void changeRouteSuspendLayout() {
		if (TAXI_ROUTE_SUSPEND_SHOWN) {
			waitingRouteListView.setVisibility(View.GONE);
			taxiRouteSuspendedLinearLayout.setVisibility(View.VISIBLE);
		} else {
			taxiRouteSuspendedLinearLayout.setVisibility(View.GONE);
			waitingRouteListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The pick panel and the list always take opposite visibilities, following
	 * TAXI_PICK_DIALOG_SHOWN.
	 */
	void changeLayout() {
		if (TAXI_PICK_DIALOG_SHOWN) {
			waitingRouteListView.setVisibility(View.GONE);
			taxiPickLinearLayout.setVisibility(View.VISIBLE);
		} else {
			taxiPickLinearLayout.setVisibility(View.GONE);
			waitingRouteListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Route reloading is handed to the host activity, and only when that host is a
	 * TaxiMainActivity.
	 */
	private void getAllUserRoute() {
		if (this.parentActivity != null && this.parentActivity instanceof TaxiMainActivity) {
			((TaxiMainActivity) this.parentActivity).getAllUserRoute();
		}
	}
	
	/**
	 * Both requests go out before viewInflated is set. Their replies arrive later through
	 * onRequestFinished.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		getData();
		
		viewInflated = true;
	}

	public void getData() {
		getAllRoute();
		getTaxiAccountRequest();
	}
	
	private void getAllRoute() {
		BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
				context).getAllRouteOrderRequest(), context,
				BestTaxiRequestType.ROUTEGETALL);
	}
	
	private void getTaxiAccountRequest() {
		BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
				context).getTaxiAccountRequest(), context,
				BestTaxiRequestType.GETTAXIACCOUNT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Lists and routes go into the bundle as parcelables, and onViewCreated reads them back under
	 * the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putParcelableArrayList("routeActive", allWaitingRouteList);
		savedInstanceState.putParcelableArrayList("routeRankable", allRankableRouteList);
		savedInstanceState.putParcelable("routeAccepted", taxiAcceptedRoute);
		savedInstanceState.putParcelable("routeSuspended", taxiSuspendedRoute);
	}
	


	private void showNagivationHelp(Route route) {
		NavigationHelper.showNavigation((TaxiMainActivity)parentActivity, this, DIALOG_NAVIGATION, 
				String.valueOf(route.getStartAddress().getLat()),
				String.valueOf(route.getStartAddress().getLon()));
		
	}
	
	/**
	 * The type checks are separate ifs, not else-ifs, so only the matching branch runs. The GPS
	 * check and the progress stop at the end run after every reply of any type.
	 */
	@Override
	public void onRequestFinished(BestTaxiRequestType requestType, JsonObject json) {

		if (BestTaxiRequestType.SETPOSWORKING.equals(requestType)) {
			// Work starts only when the reply carries saved=true. A missing reply or saved=false
			// leaves the start panel up.
			if (json != null && JsonHelper.getBoolean(json, "saved")) {
				startWork();
			}
		}
		
		if (BestTaxiRequestType.USERRANKINFO.equals(requestType)) {
			if (json != null) {
				adapterAllActiveRoute.initUserRankHistory(expandedView, json);
			}
		}
		
		if (BestTaxiRequestType.GETTAXIACCOUNT.equals(requestType)) {
			if (json != null) {
				// checkTaxiAccountIsActive gets the raw JSON, not the parsed object, because it
				// also reads the "activated" and "driverPermit" keys from it.
				JsonObject taxiAccountJson = JsonHelper.getJsonObject(json, "taxiAccount");
				taxiAccount = TaxiAccount.fromJson(taxiAccountJson);
				
				if (taxiAccount != null) {
					checkTaxiAccountIsActive(taxiAccountJson);
				}
			}
		}
		
		if (BestTaxiRequestType.ROUTESUSPENDCONFIRM.equals(requestType)) {
			if (json != null) {
				if (JsonHelper.getBoolean(json, "saved")) {
					getAllUserRoute();
				} else {
					showToast(R.string.not_saved);
				}
			}
		}
		
		if (BestTaxiRequestType.FRAGMENTLAYOUTENABLE.equals(requestType)) {
			onFragmentLayoutEnable();
		}
		if (BestTaxiRequestType.TAXIENDWORK.equals(requestType)) {
			endWork();
		}

		if (BestTaxiRequestType.ROUTEACCEPT.equals(requestType)) {
			if (json != null) {
				boolean isAccepted = JsonHelper.getBoolean(json, "saved");
				// The credit flag has three states. If it is false, the ride is either accepted
				// with a warning or refused for lack of credit. If it is null (no credit info) or
				// true (enough credit), the plain accept/reject handling applies.
				Boolean haveEnoughCredit = JsonHelper.getBooleanObject(json, "credit");
				
				// saved=true with credit=false warns and still takes the route: backup, reload,
				// navigation. saved=false with credit=false shows the not-enough-credit dialog.
				// saved=false with credit null or true shows the taken-by-another-taxi toast.
				if (Boolean.FALSE.equals(haveEnoughCredit)) {
					if (isAccepted && !haveEnoughCredit) {
						SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
								.setMessage(R.string.barely_enough_credit)
								.setTargetFragment(TaxiRouteFragment.this, BARELY_ENOUGH_REQUEST_CODE)
								.setPositiveButtonText(R.string.suspend_confirm).show();
						Route route = Route.fromJson(json.get("route")
								.getAsJsonObject());
						preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(route);
						getAllUserRoute();
						showNagivationHelp(route);
					} else if (!isAccepted && !haveEnoughCredit) {
						SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
								.setMessage(R.string.not_enough_credit)
								.setTargetFragment(TaxiRouteFragment.this, NOT_ENOUGH_REQUEST_CODE)
								.setPositiveButtonText(R.string.suspend_confirm).show();
					}
				} else {
					if (isAccepted) {
						Route route = Route.fromJson(json.get("route")
								.getAsJsonObject());
						preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(route);
						getAllUserRoute();
						showNagivationHelp(route);
					} else {
						showToast(R.string.another_taxi_get_the_route);
					}
				}
			}
		}
		
		// On success the stored route backup is cleared and the routes are reloaded through the
		// activity. The parsed route is not kept.
		if (BestTaxiRequestType.ROUTEREJECT.equals(requestType)) {
			if (json != null) {
				if (JsonHelper.getBoolean(json, "saved")) {
					Route.fromJson(json.get("route")
							.getAsJsonObject());
					preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(null);
					getAllUserRoute();
				} else {
					showToast(R.string.passenger_suspended_route_error);
				}
			}
		}
		
		if (BestTaxiRequestType.ROUTEREJECTNOTTHERE.equals(requestType)) {
			if (json != null) {
				if (JsonHelper.getBoolean(json, "saved")) {
					Route.fromJson(json.get("route")
							.getAsJsonObject());
					preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(null);
					getAllUserRoute();
				} else {
					showToast(R.string.passenger_suspended_route_error);
				}
			}
		}
		
		// On success the returned route replaces the stored backup before the reload.
		if (BestTaxiRequestType.ROUTEMEET.equals(requestType)) {
			if (json != null) {
				if (JsonHelper.getBoolean(json, "saved")) {
					Route route = Route.fromJson(json.get("route")
							.getAsJsonObject());
					preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(route);
					getAllUserRoute();
				} else {
					showToast(R.string.passenger_suspended_route_error);
				}
			}
		}
		
		// Handled like ROUTEGETALL below, but the rankable list is left alone and the start-work
		// panel is not touched.
		if (BestTaxiRequestType.SERVICEROUTEUPDATE.equals(requestType)) {
			if (json != null) {
				ArrayList<Route> activeRouteList = new ArrayList<Route>();
				JsonArray activeRouteJsonArray = JsonHelper.getJsonArray(json, "routeWaitingList");
				
				for (JsonElement activeRouteJsonElement : activeRouteJsonArray) {
					Route route = Route.fromJson(activeRouteJsonElement
							.getAsJsonObject());
					activeRouteList.add(route);
				}
				
				ArrayList<Route> acceptedRouteList = new ArrayList<Route>();
				JsonArray acceptedRouteJsonArray = JsonHelper.getJsonArray(json, "routeAcceptedList");
				
				for (JsonElement acceptedRouteJsonElement : acceptedRouteJsonArray) {
					Route route = Route.fromJson(acceptedRouteJsonElement
							.getAsJsonObject());
					acceptedRouteList.add(route);
				}
				
				// Only the first accepted route reaches the pick panel. With a picked id of 7, a
				// reply whose first accepted id is 7 changes nothing, while id 9 refills the panel
				// with route 9. The backup is only written when none is stored.
				if (acceptedRouteList.size() > 0) {
					if (!TAXI_PICK_DIALOG_SHOWN) {
						Route acceptedRoute = acceptedRouteList.get(0);
						if (preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync() == null) {
							preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(acceptedRoute);		
						}
						if (taxiPickedRoute != null) {
							
							if (!taxiPickedRoute.getId().equals(acceptedRoute.getId())) {
								showTaxiPickLayout(acceptedRoute);
								taxiPickedRoute = acceptedRoute;
								taxiAcceptedRoute = acceptedRoute;
							}
						} else {
							showTaxiPickLayout(acceptedRoute);
							taxiAcceptedRoute = acceptedRoute;	
							taxiPickedRoute = acceptedRoute;
						}
					}
					
					if (((TaxiMainActivity) this.parentActivity).isTaxiWorkMenuItemShown() && SharedPreferencesHelper.getTaxiWorkStatus(context)) {
						((TaxiMainActivity) this.parentActivity).hideTaxiWorkMenuItem();
					}
				} else {
					preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(null);
					if (adapterAllActiveRoute != null) {
						clearActiveRouteAdapter();
					}
					if (TAXI_PICK_DIALOG_SHOWN) {
						TAXI_PICK_DIALOG_SHOWN = false;
						changeLayout();
						taxiAcceptedRoute = null;
					}
								
					if (!((TaxiMainActivity) this.parentActivity).isTaxiWorkMenuItemShown() && SharedPreferencesHelper.getTaxiWorkStatus(context)) {
						((TaxiMainActivity) this.parentActivity).showTaxiWorkMenuItem();
					}				
					
				}
				// Accepted routes are appended after the waiting ones, so they appear at the end
				// of the active section.
				activeRouteList.addAll(acceptedRouteList);
				ArrayList<Route> routeSuspendedList = new ArrayList<Route>();
				
				JsonArray suspendedsJsonArray = JsonHelper.getJsonArray(json, "routeSuspendedList");
				
				for (JsonElement routeSuspendedJsonElement : suspendedsJsonArray) {
					Route route = Route.fromJson(routeSuspendedJsonElement
							.getAsJsonObject());
					routeSuspendedList.add(route);
				}
				
				// Only the first suspended route is considered.
				checkSuspend2(routeSuspendedList);
				
				// The field is refilled before initActiveRouteListAdapter, because that method
				// reads allWaitingRouteList rather than its argument.
				allWaitingRouteList.clear();
				allWaitingRouteList.addAll(activeRouteList);
				initActiveRouteListAdapter(activeRouteList);
			}
		}
		
		// Parses the waiting, accepted, suspended and rankable lists, then runs the same
		// pick-panel and suspend logic as a service update.
		if (BestTaxiRequestType.ROUTEGETALL.equals(requestType)) {
			if (json != null) {
				
				ArrayList<Route> activeRouteList = new ArrayList<Route>();
				JsonArray activeRouteJsonArray = JsonHelper.getJsonArray(json, "routeWaitingList");
				
				for (JsonElement activeRouteJsonElement : activeRouteJsonArray) {
					Route route = Route.fromJson(activeRouteJsonElement
							.getAsJsonObject());
					activeRouteList.add(route);
				}
				
				ArrayList<Route> acceptedRouteList = new ArrayList<Route>();
				JsonArray acceptedRouteJsonArray = JsonHelper.getJsonArray(json, "routeAcceptedList");
				
				for (JsonElement acceptedRouteJsonElement : acceptedRouteJsonArray) {
					Route route = Route.fromJson(acceptedRouteJsonElement
							.getAsJsonObject());
					acceptedRouteList.add(route);
				}
				
				if (acceptedRouteList.size() > 0) {
					if (!TAXI_PICK_DIALOG_SHOWN) {
						Route acceptedRoute = acceptedRouteList.get(0);
						if (preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync() == null) {
							preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(acceptedRoute);		
						}
						if (taxiPickedRoute != null) {
							
							if (!taxiPickedRoute.getId().equals(acceptedRoute.getId())) {
								showTaxiPickLayout(acceptedRoute);
								taxiPickedRoute = acceptedRoute;
								taxiAcceptedRoute = acceptedRoute;
							}
						} else {
							showTaxiPickLayout(acceptedRoute);
							taxiAcceptedRoute = acceptedRoute;	
							taxiPickedRoute = acceptedRoute;
						}
					}
					
					if (((TaxiMainActivity) this.parentActivity).isTaxiWorkMenuItemShown() && SharedPreferencesHelper.getTaxiWorkStatus(context)) {
						((TaxiMainActivity) this.parentActivity).hideTaxiWorkMenuItem();
					}
				} else {
					preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(null);
					if (adapterAllActiveRoute != null) {
						clearActiveRouteAdapter();
					}
					if (TAXI_PICK_DIALOG_SHOWN) {
						TAXI_PICK_DIALOG_SHOWN = false;
						changeLayout();
						taxiAcceptedRoute = null;
					}
								
					if (!((TaxiMainActivity) this.parentActivity).isTaxiWorkMenuItemShown() && SharedPreferencesHelper.getTaxiWorkStatus(context)) {
						((TaxiMainActivity) this.parentActivity).showTaxiWorkMenuItem();
					}				
					
				}
				activeRouteList.addAll(acceptedRouteList);
				ArrayList<Route> routeSuspendedList = new ArrayList<Route>();
				
				JsonArray suspendedsJsonArray = JsonHelper.getJsonArray(json, "routeSuspendedList");
				
				for (JsonElement routeSuspendedJsonElement : suspendedsJsonArray) {
					Route route = Route.fromJson(routeSuspendedJsonElement
							.getAsJsonObject());
					routeSuspendedList.add(route);
				}
				
				checkSuspend2(routeSuspendedList);
				
				allWaitingRouteList.clear();
				allWaitingRouteList.addAll(activeRouteList);
				// The active adapter must exist before the rankable method runs, since the first
				// call there places adapterAllActiveRoute into a section.
				initActiveRouteListAdapter(activeRouteList);
				// The cleared list is reused to collect the rankable routes.
				activeRouteList.clear();
				
				JsonArray rankableJsonArray = JsonHelper.getJsonArray(json, "routeRankableList");
				
				for (JsonElement rankableRouteJsonElement : rankableJsonArray) {
					Route route = Route.fromJson(rankableRouteJsonElement
							.getAsJsonObject());
					activeRouteList.add(route);
				}
				
				allRankableRouteList.clear();
				allRankableRouteList.addAll(activeRouteList);
				initTaxiActiveRankableRouteListAdapter(activeRouteList, activeRoutesString);
				
				// Start or stop work
				if (SharedPreferencesHelper.getTaxiWorkStatus(context)) {
					hideStartWorkLayout();
				} else {
					showStartWorkLayout();
				}
				
				FIRST_START = false;
			}
		}
		
		
		// While the driver is working, GPS tracking is started if the tracker service is bound and
		// not already tracking.
		if (SharedPreferencesHelper.getTaxiWorkStatus(context)) {
			if (parentActivity != null && parentActivity instanceof TaxiMainActivity) {
				if (((TaxiMainActivity) parentActivity).getTaxiTrackerService() != null &&
						!((TaxiMainActivity) parentActivity).getTaxiTrackerService().isGpsTracking())
				((TaxiMainActivity) parentActivity).getTaxiTrackerService().startTaxiGpsTracking();
			}
		}
		
		// Runs after every reply, whatever its type, so the activity's progress indicator always
		// stops.
		parentActivity.stopIntederminateProgress();
	}
	
	void showToast(int resId) {
		ToastHelper.showToast(getString(resId), context);
	}
	
	/**
	 * Opens the suspended panel for the first suspended route. If the pick panel shows a different
	 * route, nothing happens. Unlike checkSuspend it does not test TAXI_ROUTE_SUSPEND_SHOWN, so
	 * every update that contains a suspended route rebinds the confirm button and plays the ring
	 * again.
	 */
	public void checkSuspend2(ArrayList<Route> routeSuspendedList) {
		if (routeSuspendedList.size() > 0) {
			if (TAXI_PICK_DIALOG_SHOWN) {
				if (taxiPickedRoute != null) {
					if (taxiPickedRoute.getId().equals(routeSuspendedList.get(0).getId())) {
						TAXI_PICK_DIALOG_SHOWN = false;
						changeLayout();
						taxiSuspendedRoute = routeSuspendedList.get(0);
						showRouteSuspendedLayout(routeSuspendedList.get(0));		
					}
				} else {
				taxiSuspendedRoute = routeSuspendedList.get(0);
				showRouteSuspendedLayout(routeSuspendedList.get(0));	
				}
			} else {
				showRouteSuspendedLayout(routeSuspendedList.get(0));	
			}
		} else {
			// An empty list closes a shown suspended panel and forgets the suspended route.
			if (TAXI_ROUTE_SUSPEND_SHOWN) {
				TAXI_ROUTE_SUSPEND_SHOWN = false;
				taxiSuspendedRoute = null;
				changeRouteSuspendLayout();
			}
		}
	}
	
	/**
	 * Same decisions as checkSuspend2, but only while the suspended panel is not already shown, so
	 * a repeated update does not replay the ring.
	 */
	public void checkSuspend(ArrayList<Route> routeSuspendedList) {
		if (routeSuspendedList.size() > 0) {
			if (!TAXI_ROUTE_SUSPEND_SHOWN) {
				if (TAXI_PICK_DIALOG_SHOWN) {
					if (taxiPickedRoute != null) {
						if (taxiPickedRoute.getId().equals(routeSuspendedList.get(0).getId())) {
							TAXI_PICK_DIALOG_SHOWN = false;
							changeLayout();
							taxiSuspendedRoute = routeSuspendedList.get(0);
							showRouteSuspendedLayout(routeSuspendedList.get(0));			
						}
					} else {
						taxiSuspendedRoute = routeSuspendedList.get(0);
						showRouteSuspendedLayout(routeSuspendedList.get(0));	
					}
				} else {
					taxiSuspendedRoute = routeSuspendedList.get(0);
					showRouteSuspendedLayout(routeSuspendedList.get(0));	
				}
			}
		} else {
			if (TAXI_ROUTE_SUSPEND_SHOWN) {
				TAXI_ROUTE_SUSPEND_SHOWN = false;
				taxiSuspendedRoute = null;
				changeRouteSuspendLayout();
			}
		}
	}
	
	void onFragmentLayoutEnable() {
		
		// Stop refreshing
		waitingRouteListView.onRefreshComplete();
		
	}
	
	/**
	 * When the adapter is already empty it does nothing and sends no change notifications.
	 */
	void clearActiveRouteAdapter() {
		if (adapterAllActiveRoute.getCount() > 0) {
			adapterAllActiveRoute.clear();
			adapterAllActiveRoute.notifyDataSetChanged();
			sectionAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The first call only creates the adapter over allWaitingRouteList. It becomes visible once
	 * initTaxiActiveRankableRouteListAdapter adds it to a section. Later calls refill it from the
	 * field.
	 */
	void initActiveRouteListAdapter(ArrayList<Route> activeRouteList) {

		if (adapterAllActiveRoute == null) {
			adapterAllActiveRoute = new TaxiActiveRouteListAdapter(context,
					R.layout.taxi_active_route_list_item_header, allWaitingRouteList);
		} else {
			adapterAllActiveRoute.clear();
			adapterAllActiveRoute.notifyDataSetChanged();
			adapterAllActiveRoute.addAll(this.allWaitingRouteList);
			sectionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The parameter shadows the field. The body reads this.allRankableRouteList, which the caller
	 * has already refilled.
	 */
	void initTaxiActiveRankableRouteListAdapter(ArrayList<Route> allRankableRouteList,
			final String activeSectionTitle) {
		
		
		// The first call builds both sections and attaches sectionAdapter to the list. Later calls
		// only refill the rankable adapter and notify.
		if (adapterAllRankableRoute == null) {

			adapterAllRankableRoute = new TaxiActiveRouteListAdapter(context, R.layout.taxi_active_route_list_item_header,
					this.allRankableRouteList);

			SectionedAdapter.Section activeSection = sectionAdapter.new Section();
			activeSection.setAdapter(adapterAllActiveRoute);
			activeSection.setCaption(activeSectionTitle);
			activeSection.disableHeader();

			SectionedAdapter.Section rankableSection = sectionAdapter.new Section();
			rankableSection.setAdapter(adapterAllRankableRoute);
			rankableSection.setCaption(rankableRouteString);

			sectionAdapter.addSection(activeSection);
			sectionAdapter.addSection(rankableSection);

			waitingRouteListView.setAdapter(sectionAdapter);

		} else {
			adapterAllRankableRoute.clear();
			adapterAllRankableRoute.addAll(this.allRankableRouteList);
			adapterAllRankableRoute.notifyDataSetChanged();
			sectionAdapter.notifyDataSetChanged();
		}
		
		waitingRouteListView.refreshDrawableState();
		// Also ends any pull-to-refresh animation that is still running.
		onFragmentLayoutEnable();
	
		if (viewInflated) {
			// Any exception from setContentShown is ignored.
			try {
				setContentShown(true);
			} catch (Exception e) { }			
		}		
	}
	
	/**
	 * Clears the active routes and the route backup, reloads through the activity, brings back the
	 * start-work panel, and resets the action bar progress.
	 */
	void endWork() {
		if (adapterAllActiveRoute != null) {
			clearActiveRouteAdapter();
		}
		preferenceClient.getDefaultPreferences().backupTaxiRouteValueSync(null);

		getAllUserRoute();
		
		showStartWorkLayout();
		this.parentActivity.resetActionBarProgressBar();
		
	}
	
	
	
	void checkTaxiAccountIsActive(JsonObject account) {
		// Only an explicit "activated": false shows the checklist. A missing key or true counts as
		// active. If the driver was working, service polling is stopped.
		if (Boolean.FALSE.equals(JsonHelper.getBooleanObject(account, "activated"))) {
			TAXI_NOT_ACTIVED_SHOWN = true;
			taxiNotActivatedLayout.setVisibility(View.VISIBLE);
			waitingRouteListView.setVisibility(View.GONE);
			if (SharedPreferencesHelper.getTaxiWorkStatus(context)) {
				((TaxiMainActivity) parentActivity).stopServicePolling();
			}
			// Each step turns green when its item exists and red when it is missing: profile
			// picture, car picture, and the "driverPermit" object.
			if (taxiAccount.getAccount().getProfilePic() != null) {
				activationStepProfilePicText.setTextColor(getResources().getColor(R.color.besttaxi_green));			
			} else {
				activationStepProfilePicText.setTextColor(getResources().getColor(R.color.besttaxi_red));			
			}
			
			if (taxiAccount.getCar().getCarPicture() != null) {
				activationStepCarPicText.setTextColor(getResources().getColor(R.color.besttaxi_green));	
			} else {
				activationStepCarPicText.setTextColor(getResources().getColor(R.color.besttaxi_red));	
			}
			
			if (JsonHelper.getJsonObject(account, "driverPermit") != null) {
				activationStepPermitPicText.setTextColor(getResources().getColor(R.color.besttaxi_green));		
			} else {
				activationStepPermitPicText.setTextColor(getResources().getColor(R.color.besttaxi_red));		
			}
		} else {
			// The list only returns if neither the pick panel nor the suspended panel needs that
			// space.
			if (TAXI_NOT_ACTIVED_SHOWN && !TAXI_PICK_DIALOG_SHOWN && !TAXI_ROUTE_SUSPEND_SHOWN) {
				taxiNotActivatedLayout.setVisibility(View.GONE);
				waitingRouteListView.setVisibility(View.VISIBLE);				
				TAXI_NOT_ACTIVED_SHOWN = false;
			}

		}
		
		try {
			setContentShown(true);
		} catch (Exception e) { }
	}
	
	/**
	 * The route is removed from the list at once, before the server answers. The ROUTEREJECT reply
	 * then clears the backup or shows an error toast.
	 */
	@Override
	public void onRouteRejected(final Route journey) {
		if (adapterAllActiveRoute != null) {
			adapterAllActiveRoute.remove(journey);
			adapterAllActiveRoute.notifyDataSetChanged();
			sectionAdapter.notifyDataSetChanged();
		}
		BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
				context).getRouteRejectRequest(journey), context,
				BestTaxiRequestType.ROUTEREJECT);
		TAXI_PICK_DIALOG_SHOWN = false;
		changeLayout();
	}

	@Override
	public void onRouteRejectCancelled() {
		
	}
	
	/**
	 * Mirrors onRouteRejected, but sends ROUTEREJECTNOTTHERE, for a passenger who was not at the
	 * pickup.
	 */
	@Override
	public void onRouteRejectedNotThere(final Route journey) {
		if (adapterAllActiveRoute != null) {
			adapterAllActiveRoute.remove(journey);
			adapterAllActiveRoute.notifyDataSetChanged();
			sectionAdapter.notifyDataSetChanged();
		}
		BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
				context).getRouteRejectNotThereRequest(journey), context,
				BestTaxiRequestType.ROUTEREJECTNOTTHERE);
		TAXI_PICK_DIALOG_SHOWN = false;
		changeLayout();
	}

	/**
	 * The POS answer is sent to the server, and the SETPOSWORKING reply decides in
	 * onRequestFinished whether work starts.
	 */
	private void setPosWorking(Boolean posWorking) {
		BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
				context).getSetPosWorkingRequest(posWorking), context,
				BestTaxiRequestType.SETPOSWORKING);
	}
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// Answering no still reports the POS as not working. Work then starts once that answer is
		// saved.
		if (DIALOG_POS_WORKING == requestCode) {
			setPosWorking(new Boolean(false));
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (DIALOG_POS_WORKING == requestCode) {
			setPosWorking(new Boolean(true));
		}
	}

	@Override
	public void onListItemSelected(String value, int number, Integer requestCode) {
		// Only the navigation picker is handled. The chosen row index is passed on to
		// NavigationHelper.startNavigation.
		if (DIALOG_NAVIGATION == requestCode.intValue()) {
			NavigationHelper.startNavigation(parentActivity, number); 
		}
		
	}

	@Override
	public void onListPickerCancelled() {
		
	}

}
