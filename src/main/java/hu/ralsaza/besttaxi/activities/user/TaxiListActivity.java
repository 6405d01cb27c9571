/*
 * Shows a pull-to-refresh list of taxi accounts passed in through the launching intent, and hands
 * the tapped one back to the caller as the "selected_taxi" extra with RESULT_OK. A tap stores the
 * item in pickedTaxiAcc and calls finish, which builds a result only when something was picked.
 * Pulling the list sends a nearby-taxi request for the route passed as "orderRoute".
 * onRequestFinished then replaces the adapter contents with the parsed accounts, and
 * enableAllLayoutElement ends the refresh indicator.
 */
package hu.ralsaza.besttaxi.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.adapters.TaxiAccountListViewAdapter;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import java.util.ArrayList;

public class TaxiListActivity extends BaseActivity {

    ArrayList<TaxiAccount> taxiAccList;
    TaxiAccountListViewAdapter taxiAccountListViewAdapter;
    PullToRefreshListView taxiAccountListView;
    /**
     * Set only by an item tap; a non-null value here is what makes finish return a result.
     */
    TaxiAccount pickedTaxiAcc;
    /**
     * Stays null when the intent has no "orderRoute" extra, and is still passed to the nearby-taxi
     * request on refresh.
     */
    Route route;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxilist);
        // Captured for the refresh listener, which builds and executes requests with it.
        context = getApplicationContext();

        taxiAccountListView = (PullToRefreshListView) this.findViewById(R.id.taxiPickListView);

        taxiAccList = new ArrayList<TaxiAccount>();

        // A missing extra keeps the empty list created above, so the adapter never receives null.
        if (getIntent().getParcelableArrayListExtra("taxiAccountList") != null) {
            taxiAccList = getIntent().getParcelableArrayListExtra("taxiAccountList");
        }

        if (getIntent().getParcelableExtra("orderRoute") != null) {
            route = getIntent().getParcelableExtra("orderRoute");
        }

        taxiAccountListViewAdapter = new TaxiAccountListViewAdapter(getApplicationContext(),
                R.layout.taxi_acc_list_item, taxiAccList, imageLoader, true);
        taxiAccountListView.setEmptyView(findViewById(android.R.id.empty));
        taxiAccountListView.setAdapter(taxiAccountListViewAdapter);

        taxiAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // OnClickHelper.occupy() gates the tap: only an accepted tap records the pick and
                // closes the screen, and any other tap is ignored.
                if (OnClickHelper.occupy()) {
                    pickedTaxiAcc = (TaxiAccount) parent.getItemAtPosition(position);
                    finish();
                }
            }
        });

        taxiAccountListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> taxiAccountListView) {
                // The reply arrives in onRequestFinished as GETALLNEARBYTAXI; the pull-to-refresh
                // indicator keeps showing until enableAllLayoutElement calls onRefreshComplete.
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.
                        getRequestFactory(context).getGetAllNearbyTaxiRequest(route), context,
                        BestTaxiRequestType.GETALLNEARBYTAXI);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void finish() {
        if (pickedTaxiAcc == null) {
            super.finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("selected_taxi", pickedTaxiAcc);
            // When this activity runs inside a parent activity, the result is set on the parent so
            // it reaches whoever started that parent.
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }

            super.finish();
        }

    }

    @Override
    public void disableAllLayoutElement() {
        taxiAccountListView.setClickable(false);
    }

    /**
     * Besides re-enabling clicks, this is where a running pull-to-refresh is marked complete.
     */
    @Override
    public void enableAllLayoutElement() {
        taxiAccountListView.setClickable(true);
        taxiAccountListView.onRefreshComplete();
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject result) {
        if (BestTaxiRequestType.GETALLNEARBYTAXI.equals(requestType)) {
            // A reply without "taxiAccountList" shows a toast and leaves the current list as it
            // is, while an empty array clears the list.
            if (result.get("taxiAccountList") != null) {
                JsonArray jsonTaxiAccountList = JsonHelper.getJsonArray(result, "taxiAccountList");
                ArrayList<TaxiAccount> taxiAccounts = new ArrayList<TaxiAccount>();
                for (JsonElement jsonTaxiAccountListItem : jsonTaxiAccountList) {
                    taxiAccounts.add(TaxiAccount.fromJson(jsonTaxiAccountListItem.getAsJsonObject()));
                }
                // Clearing before addAll replaces the entries instead of appending, so repeated
                // refreshes do not duplicate taxis.
                taxiAccountListViewAdapter.clear();
                taxiAccountListViewAdapter.addAll(taxiAccounts);
                taxiAccountListViewAdapter.notifyDataSetChanged();
            } else {
                ToastHelper.showToast(R.string.error_during_order, getApplicationContext());
            }
        }
        // Forwarded to the base class for every request type, after the list has been updated.
        super.onRequestFinished(requestType, result);
    }
}
