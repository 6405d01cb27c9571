/*
 * Shows the user's past routes in a pull-to-refresh list with two sections, rankable and ended.
 * Each section has its own TaxiRouteListViewAdapter, and both sit inside one SectionedAdapter.
 * getData sends the ROUTEGETALL request on every resume and on every pull. onRequestFinished
 * rebuilds both route lists from the response JSON, then calls setRoutesList to fill the adapters,
 * stop the refresh spinner and reveal the content. Tapping a route whose order status is RANKABLE
 * opens TaxiRankActivity with that route as an extra.
 */
package hu.ralsaza.besttaxi.activities.taxi;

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
import hu.ralsaza.besttaxi.adapters.SectionedAdapter;
import hu.ralsaza.besttaxi.adapters.TaxiRouteListViewAdapter;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TaxiPastOrderActivity extends TaxiBaseActivity {

	PullToRefreshListView pastOrderListView;
	TaxiRouteListViewAdapter adapterAllRankable;
	TaxiRouteListViewAdapter adapterAllEndedRoute;
	/**
	 * Refilled from "routeRankableList" on each ROUTEGETALL response.
	 */
	ArrayList<Route> allRankableRoute;
	/**
	 * Refilled from "routeEndedList" on each ROUTEGETALL response.
	 */
	ArrayList<Route> allEndedRoute;

	Context context;
	Gson gson;
	SimpleDateFormat resFormatter;

	/**
	 * Supplies the section header rows. The caption is the section title that setRoutesList
	 * registers with addSection.
	 */
	SectionedAdapter sectionedAdapter = new SectionedAdapter() {
		@Override
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
			// A recycled header row is reused. A new one is inflated only when there is none to
			// recycle.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_section_header, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.listSectionHeaderTextView);
			textView.setText(caption);
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_past_order);
		pastOrderListView = (PullToRefreshListView) findViewById(R.id.pastOrderRouteListView);

		context = getApplicationContext();
		// Both formatters use the same "yyyy.MM.dd HH:mm:ss" pattern, so dates format and parse
		// the same way in each.
		resFormatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
		gson = new GsonBuilder().setDateFormat("yyyy.MM.dd HH:mm:ss").create();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A pull re-sends the request. The spinner stops when setRoutesList or
		// enableAllLayoutElement calls onRefreshComplete.
		pastOrderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		pastOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the sectioned adapter, which holds header rows as well as
				// route rows.
				Route currentRoute = (Route) parent.getItemAtPosition(position);
				// Compares the status string with the enum constant's name. Only RANKABLE routes
				// open the ranking screen; other taps do nothing.
				if (currentRoute.getOrderStatus().equals(OrderStatusType.RANKABLE.toString())) {
					Intent intent = new Intent(context, TaxiRankActivity.class);
					// NEW_TASK is set because context is the application context, not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("routeToBeRanked", currentRoute);
					startActivity(intent);
				}
			}
		});

		// Content stays hidden until the first response reaches setRoutesList, which calls
		// setContentShown(true, true).
		setContentShown(false, true);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The list reloads each time the activity returns to the foreground, including the first
		// start after onCreate.
		getData();
	}

	void getData() {
		// Only sends the request. The route lists change later, when onRequestFinished receives a
		// ROUTEGETALL response.
		BestTaxiRequestHandlerUtil.executeRequest(
				BestTaxiRequestFactory.getRequestFactory(context).getAllRouteOrderRequest(), context,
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
				// Up navigation finishes the activity, so the slide animation in finish() applies
				// to it as well.
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestFinished(BestTaxiRequestType type, JsonObject response) {
		// Other request types skip list building and go straight to the parent handler.
		if (BestTaxiRequestType.ROUTEGETALL.equals(type)) {

			// The list is created on the first response and cleared on later ones, so each
			// response replaces the previous routes instead of appending to them.
			if (allRankableRoute == null) {
				allRankableRoute = new ArrayList<Route>();
			} else {
				allRankableRoute.clear();
			}
			// JsonObject.get returns null for a missing key, in which case this section stays
			// empty.
			if(response.get("routeRankableList") != null){
				JsonArray array = response.get("routeRankableList").getAsJsonArray();
				for (JsonElement element : array) {
					Route route = Route.fromJson(element.getAsJsonObject());
					allRankableRoute.add(route);
				}
			}
			if (allEndedRoute == null) {
				allEndedRoute = new ArrayList<Route>();
			} else {
				allEndedRoute.clear();
			}
			if(response.get("routeEndedList") != null) {
				JsonArray array = new JsonArray();
				array = response.get("routeEndedList").getAsJsonArray();
				allEndedRoute = new ArrayList<Route>();
				for (JsonElement element : array) {
					Route route = Route.fromJson(element.getAsJsonObject());
					allEndedRoute.add(route);
				}
			}
			setRoutesList();
		}
		super.onRequestFinished(type, response);
	}

	void setRoutesList() {
		// Both adapters exist once the first response has been shown. Later calls refill them in
		// place, and the first call builds them and attaches the sectioned adapter.
		if (adapterAllEndedRoute != null && adapterAllRankable != null) {
			adapterAllRankable.clear();
			adapterAllRankable.addAll(allRankableRoute);
			adapterAllEndedRoute.clear();
			adapterAllEndedRoute.addAll(allEndedRoute);
			adapterAllEndedRoute.notifyDataSetChanged();
			adapterAllRankable.notifyDataSetChanged();
			sectionedAdapter.notifyDataSetChanged();
		} else {	
			adapterAllRankable = new TaxiRouteListViewAdapter(context, R.layout.route_list_item_header, allRankableRoute);
			adapterAllEndedRoute = new TaxiRouteListViewAdapter(context, R.layout.route_list_item_header,
					allEndedRoute);
			String sectionHeaderText = getString(R.string.rankable_routes);
			String sectionHeaderTextEnded = getString(R.string.ended_routes);
			// Clearing first keeps exactly two sections, rankable followed by ended.
			sectionedAdapter.clearSections();
			sectionedAdapter.addSection(sectionHeaderText, adapterAllRankable);
			sectionedAdapter.addSection(sectionHeaderTextEnded, adapterAllEndedRoute);
			pastOrderListView.setAdapter(sectionedAdapter);
		}
		
		// Runs on both paths, so a refresh always stops the spinner and reveals the list.
		pastOrderListView.onRefreshComplete();
		setContentShown(true, true);
	}

	@Override
	public void disableAllLayoutElement() {

		// Paired with enableAllLayoutElement, which also ends a refresh that is still pending.
		pastOrderListView.setClickable(false);
	}

	@Override
	public void finish() {

		super.finish();
		// Called after super.finish() so the closing slide animation replaces the default
		// transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public void enableAllLayoutElement() {

		pastOrderListView.setClickable(true);
		pastOrderListView.onRefreshComplete();
	}

}
