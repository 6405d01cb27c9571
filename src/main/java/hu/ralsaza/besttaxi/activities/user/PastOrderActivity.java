/*
 * Lists the user's past routes in a pull-to-refresh list with two sections, rankable and ended,
 * and opens the ranking screen when a rankable route is tapped. getData sends the ROUTEGETALL
 * request on every resume and on every pull. onRequestFinished parses the two reply arrays into
 * lists, and setRoutesToAdapter builds the sectioned adapter on the first reply and refills it on
 * later ones. setRoutesToAdapter then ends the refresh and shows the content.
 */
package hu.ralsaza.besttaxi.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hu.ralsaza.besttaxi.util.C;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.adapters.RouteListViewAdapter;
import hu.ralsaza.besttaxi.adapters.SectionedAdapter;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

public class PastOrderActivity extends
		UserBaseActivity {

	PullToRefreshListView pastOrderListView;
	Gson gson;
	SimpleDateFormat resFormatter;
	/**
	 * Routes from the reply's routeRankableList, shown in the first section.
	 */
	ArrayList<Route> allRankableRoute;
	/**
	 * Routes from the reply's routeEndedList, shown in the second section.
	 */
	ArrayList<Route> allEndedRoute;

	RouteListViewAdapter adapterAllRankable, adapterAllEndedRoute;
	Context context;

	/**
	 * Builds each section header row from listview_section_header, reusing convertView when given,
	 * and sets the caption text.
	 */
	SectionedAdapter sectionedAdapter = new SectionedAdapter() {
		protected View getHeaderView(String caption, int index,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_section_header, null);
			}

			((TextView) convertView.findViewById(R.id.listSectionHeaderTextView))
					.setText(caption);

			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_past_order);

		pastOrderListView = (PullToRefreshListView) findViewById(R.id.pastOrderRouteListView);
		context = getApplicationContext();
		resFormatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
		gson = new GsonBuilder().setDateFormat("yyyy.MM.dd HH:mm:ss").create();

		pastOrderListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Hides the content while the reload runs; setRoutesToAdapter shows it
						// again when the reply arrives.
						getData();
						setContentShown(false, true);

					}
				});

		pastOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				intent = new Intent(context, UserRankActivity.class);
				Route route = (Route) parent.getItemAtPosition(position);
				// Only a route whose status string equals the name of RANKABLE opens
				// UserRankActivity, with the Route object passed as an extra; a tap on any other
				// route does nothing.
				if (route.getOrderStatus().equals(
						OrderStatusType.RANKABLE.toString())) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("routeToBeRanked", route);
					startActivity(intent);
				}

			}
		});

		resetMenuButtons();
		lastOrdersMenuButton.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.korabbi_utjaim_white),
				null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so a route ranked on UserRankActivity moves to the right
		// section after the user returns.
		getData();
	}

	void getData() {
		BestTaxiRequestHandlerUtil.executeRequest(
				(BestTaxiRequestFactory.getRequestFactory(context))
						.getAllRouteOrderRequest(), context,
				BestTaxiRequestType.ROUTEGETALL);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// close the drawer when it is open (8) or opening (4), otherwise leave the screen
			int drawerState = mMenuDrawer.getDrawerState();
			if (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING) {
				finish();
			} else {
				mMenuDrawer.closeMenu();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestFinished(BestTaxiRequestType type, JsonObject response) {

		if (BestTaxiRequestType.ROUTEGETALL.equals(type)) {
			// The lists are reused and cleared, so a reply without one of the keys leaves that
			// section empty rather than stale.
			if (allRankableRoute == null) {
				allRankableRoute = new ArrayList<Route>();
			} else {
				allRankableRoute.clear();
			}

			if (response.get("routeRankableList") != null) {

				JsonArray allRankableArray = response.get("routeRankableList")
						.getAsJsonArray();
				for (JsonElement jsonElement : allRankableArray) {
					Route route = Route.fromJson(jsonElement.getAsJsonObject());
					allRankableRoute.add(route);
				}
			}

			if (allEndedRoute == null) {
				allEndedRoute = new ArrayList<Route>();
			} else {
				allEndedRoute.clear();
			}

			if (response.get("routeEndedList") != null) {
				JsonArray jsonArray = new JsonArray();
				jsonArray = response.get("routeEndedList").getAsJsonArray();
				// A new list takes the place of the one cleared above before it is filled.
				allEndedRoute = new ArrayList<Route>();
				for (JsonElement jsonElement : jsonArray) {
					Route route = Route.fromJson(jsonElement.getAsJsonObject());
					allEndedRoute.add(route);
				}
			}

			// Runs even when both arrays are missing, so the refresh still ends and the content is
			// shown with empty sections.
			setRoutesToAdapter();

		}
		super.onRequestFinished(type, response);

	}

	void setRoutesToAdapter() {
		// If either adapter is missing, both are rebuilt. clearSections runs before the rankable
		// and ended sections are added in that order, so no earlier section is left over.
		// Otherwise both adapters are refilled from the current lists.
		if (adapterAllEndedRoute == null || adapterAllRankable == null) {
			adapterAllRankable = new RouteListViewAdapter(context,
					R.layout.route_list_item_header, allRankableRoute);
			adapterAllEndedRoute = new RouteListViewAdapter(context,
					R.layout.route_list_item_header, allEndedRoute);
			String rankableSectionHeader = getString(R.string.rankable_routes);
			String endedSectionHeader = getString(R.string.ended_routes);
			sectionedAdapter.clearSections();
			sectionedAdapter.addSection(rankableSectionHeader,
					adapterAllRankable);
			sectionedAdapter
					.addSection(endedSectionHeader, adapterAllEndedRoute);
			pastOrderListView.setAdapter(sectionedAdapter);
		} else {
			adapterAllRankable.clear();
			adapterAllRankable.addAll(allRankableRoute);
			adapterAllEndedRoute.clear();
			adapterAllEndedRoute.addAll(allEndedRoute);
			adapterAllEndedRoute.notifyDataSetChanged();
			adapterAllRankable.notifyDataSetChanged();
			sectionedAdapter.notifyDataSetChanged();
		}

		// Both branches end here: the pull indicator stops and the content is shown.
		pastOrderListView.onRefreshComplete();
		setContentShown(true, true);
	}

	@Override
	public void disableAllLayoutElement() {
		pastOrderListView.setClickable(false);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void enableAllLayoutElement() {
		// Re-enabling the list also ends the pull-to-refresh animation.
		pastOrderListView.setClickable(true);
		pastOrderListView.onRefreshComplete();
	}

}
