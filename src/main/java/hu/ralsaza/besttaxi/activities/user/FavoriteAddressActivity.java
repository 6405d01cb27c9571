/*
 * Lists the user's favourite addresses and lets them add, edit and delete entries through server
 * requests. The list loads on every onResume and on pull-to-refresh via GETALLFAVORITEADDRESS. A
 * tap opens the edit dialog for that item, the new button opens it empty, and a long press asks
 * before deleting. Dialog saves arrive in onFavoriteAddressSave, which picks add or modify by
 * whether the entry has an id. onRequestFinished handles each reply, and each successful add,
 * modify or delete starts a fresh list load whose reply rebuilds the adapter.
 */
package hu.ralsaza.besttaxi.activities.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.adapters.FavoriteAddressListViewAdapter;
import hu.ralsaza.besttaxi.entities.Address;
import hu.ralsaza.besttaxi.entities.FavoriteAddress;
import hu.ralsaza.besttaxi.fragments.dialog.FavoriteAddressEditDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IFavoriteAddressEditDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

public class FavoriteAddressActivity extends UserBaseActivity implements
		DialogInterface.OnDismissListener, IFavoriteAddressEditDialogListener, BestTaxiRequestActivityListener {

    String[] districts;

	PullToRefreshListView favoriteAddressListView;

	LinearLayout favoriteAddressSaveButton;

	Address newAddress;

	Gson gson;

	Context context;

    /**
     * Replaced by a new list on every list-load reply, so it always matches the latest server
     * answer.
     */
    ArrayList<FavoriteAddress> favAddresses;

    FavoriteAddressListViewAdapter adapter;

    /**
     * The entry last tapped or long-pressed; the delete confirmation and
     * updateCurrentFavoriteAddress both read it.
     */
    FavoriteAddress address;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fav_address_list);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The content stays hidden until the first list reply calls setContentShown(true, true).
        setContentShown(false, false);

		context = getApplicationContext();
		gson = new Gson();

        districts = getResources().getStringArray(R.array.budapest_districts);

		favoriteAddressListView = (PullToRefreshListView) findViewById(R.id.favoriteAddressListView);
		favoriteAddressSaveButton = (LinearLayout) findViewById(R.id.favoriteAddressNewButton);

		favoriteAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				if (OnClickHelper.occupy()) {
					// Stores the tapped item in the shared field before opening the dialog with
					// it.
					address = (FavoriteAddress) adapterView.getItemAtPosition(index);
					loadAddressDialog(address);
				}
			}
		});

		favoriteAddressListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				// The reply goes to the GETALLFAVORITEADDRESS branch; the pull indicator is
				// stopped by onRefreshComplete inside enableAllLayoutElement.
				BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getGetAllFavoriteAddressesRequest(),
						context, BestTaxiRequestType.GETALLFAVORITEADDRESS);
			}
		});

		favoriteAddressListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
				// Long presses skip the OnClickHelper.occupy gate, and the chosen item overwrites
				// the shared address field.
				address = (FavoriteAddress) adapterView.getItemAtPosition(index);

				DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only Yes sends a request; No just lets the dialog close.
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
						// Uses the address field as it stands when Yes is pressed; the reply
						// arrives as DELETEFAVORITEADDRESS.
						BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getRemoveFavoriteAddressRequest(address),
								context, BestTaxiRequestType.DELETEFAVORITEADDRESS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteAddressActivity.this);
				builder.setMessage(R.string.delete_prompt)
						.setPositiveButton(R.string.yes, deleteListener)
						.setNegativeButton(R.string.no, deleteListener).show();

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		favoriteAddressSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OnClickHelper.occupy()) {
					// Passing null opens the dialog for a new address instead of an existing one.
					loadAddressDialog(null);
				}
			}
		});

		// Resets every menu button, then gives this screen's button the white favourite icon to
		// mark it as current.
		resetMenuButtons();
		favoriteAddressMenuButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.favorite_address_white), null, null);
	}

	@Override
    protected void onStart() {
        super.onStart();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes the drawer if it is open or opening, otherwise leaves the screen; either
			// way the item still goes to super.
			int drawerState = mMenuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN
					|| drawerState == MenuDrawer.STATE_OPENING) {
				mMenuDrawer.closeMenu();
			} else {
				finish();
			}
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Results from started activities are ignored, and super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onResume() {
		super.onResume();

        // Runs on every resume, including right after onCreate, so the list is fetched both on
        // first display and on return.
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getGetAllFavoriteAddressesRequest(),
                context, BestTaxiRequestType.GETALLFAVORITEADDRESS);
	}

    @Override
	public void onRequestFinished(BestTaxiRequestType requestType, JsonObject result) {

		if (BestTaxiRequestType.ADDRESS2FAVORITES.equals(requestType)) {
			// The cause check comes first. A server cause is shown verbatim. Otherwise saved true
			// shows "saved" and reloads the list, and saved false is reported as a duplicate
			// address.
			boolean saved = result.get("saved").getAsBoolean();
			if (result.get("cause") == null) {
				if (saved) {
					ToastHelper.showToast(R.string.saved, getApplicationContext());
					BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getGetAllFavoriteAddressesRequest(),
							context, BestTaxiRequestType.GETALLFAVORITEADDRESS);
				} else {
					ToastHelper.showToast(R.string.duplicate_fav_address, getApplicationContext());
				}
			} else {
				ToastHelper.showToast(result.get("cause").getAsString(), getApplicationContext());
			}
		}

		// Handled exactly like an add: cause text, else saved reloads the list, else a duplicate
		// message.
		if (BestTaxiRequestType.MODIFYFAVORITEADDRESS.equals(requestType)) {
			boolean saved = result.get("saved").getAsBoolean();
			if (result.get("cause") == null) {
				if (saved) {
					ToastHelper.showToast(R.string.saved, getApplicationContext());
					BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getGetAllFavoriteAddressesRequest(),
							context, BestTaxiRequestType.GETALLFAVORITEADDRESS);
				} else {
					ToastHelper.showToast(R.string.duplicate_fav_address, getApplicationContext());
				}
			} else {
				ToastHelper.showToast(result.get("cause").getAsString(), getApplicationContext());
			}
		}

		if (BestTaxiRequestType.DELETEFAVORITEADDRESS.equals(requestType)) {
			// Delete success reuses the "saved" message and reloads the list; failure shows the
			// server error.
			boolean saved = JsonHelper.getBoolean(result, "saved");

			if (saved) {
				ToastHelper.showToast(R.string.saved, getApplicationContext());
				BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getGetAllFavoriteAddressesRequest(),
						context, BestTaxiRequestType.GETALLFAVORITEADDRESS);
			} else {
				ToastHelper.showToast(R.string.server_error, getApplicationContext());
			}
		}

        if (BestTaxiRequestType.GETALLFAVORITEADDRESS.equals(requestType)) {
            // A null reply is skipped, so the content stays as it was, hidden if no list has
            // loaded yet.
            if (result != null) {
                favAddresses = new ArrayList<FavoriteAddress>();
                JsonArray favAddressJsonArray = result
                        .getAsJsonArray("favoriteAddressList");

                // Each element of favoriteAddressList is parsed with FavoriteAddress.fromJson in
                // server order.
                for (JsonElement favorite : favAddressJsonArray) {
                    FavoriteAddress favAddress = FavoriteAddress.fromJson(favorite
                            .getAsJsonObject());
                    favAddresses.add(favAddress);
                }

                // A new adapter is built on each load rather than updating the old one.
                adapter = new FavoriteAddressListViewAdapter(
                        getApplicationContext(),
                        R.layout.favorite_address_list_item,
                        favAddresses);

                favoriteAddressListView.setAdapter(adapter);

                // Reveals the list once data has arrived.
                setContentShown(true, true);
            }
        }

		// The parent receives every reply after the branches above have run.
		super.onRequestFinished(requestType, result);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing uses the slide-in-left / slide-out-right
		// transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void disableAllLayoutElement() {
		favoriteAddressListView.setClickable(false);
		favoriteAddressSaveButton.setClickable(false);
	}

	@Override
	public void enableAllLayoutElement() {
		favoriteAddressListView.setClickable(true);
        // Besides re-enabling clicks, this stops the pull-to-refresh indicator.
        favoriteAddressListView.onRefreshComplete();
		favoriteAddressSaveButton.setClickable(true);
	}

	/**
	 * Copies city, district, street, number and name into the entry held in the address field, so
	 * a prior tap or long press must have set it.
	 */
	public void updateCurrentFavoriteAddress(String city, String district, String street, String streetNumber, String name) {
		if (address.getAddress().getId() == null) {
            address.getAddress().setCity(city);
            address.getAddress().setStreet(street);
            address.getAddress().setStreetNumber(streetNumber);
            address.getAddress().setDistrict(district);
            address.setName(name);
		} else {
            address.getAddress().setCity(city);
            address.getAddress().setStreet(street);
            address.getAddress().setStreetNumber(streetNumber);
            address.getAddress().setDistrict(district);
            address.setName(name);
		}
    }

	/**
	 * The parameter shadows the address field; null means a new entry.
	 */
	public void loadAddressDialog(FavoriteAddress address) {
		FavoriteAddressEditDialogFragment.show(this, address);
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Any dismissed dialog re-enables the layout and ends a pending refresh.
		enableAllLayoutElement();
	}

	@Override
	public void onFavoriteAddressSave(FavoriteAddress address) {
		// No id means a new entry, sent as ADDRESS2FAVORITES with its address and name. An id
		// means an existing one, sent whole as MODIFYFAVORITEADDRESS. Each reply is handled in its
		// matching branch of onRequestFinished.
		if (address.getId() == null) {
			BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAddressToFavoritesRequest(address.getAddress(),
					address.getName()), context,
					BestTaxiRequestType.ADDRESS2FAVORITES);
		} else {
			BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getFavoriteAddressModifyRequest(address), context,
					BestTaxiRequestType.MODIFYFAVORITEADDRESS);
		}
	}
}
