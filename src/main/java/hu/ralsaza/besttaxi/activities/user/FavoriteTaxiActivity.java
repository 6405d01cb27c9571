/*
 * Shows the user's favorite taxis and blocked taxis in one pull-to-refresh list with two sections,
 * and lets the user open a taxi's profile or remove it from either group. Every resume and every
 * pull sends the USERFAVSBLOCKEDTAXIS request. onRequestFinished parses the reply into
 * index-aligned lists: favorite records with their accounts, and blocked accounts with their
 * record ids. It then creates the section adapters or refills them. A tap opens
 * TaxiProfileActivity_ with the record id and a mode flag. A long press stores the chosen entry
 * and asks for confirmation. A yes sends a removal request, and a reply with "saved" set to true
 * triggers a reload of both lists.
 */
package hu.ralsaza.besttaxi.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiProfileActivity_;
import hu.ralsaza.besttaxi.adapters.SectionedAdapter;
import hu.ralsaza.besttaxi.adapters.TaxiAccountListViewAdapter;
import hu.ralsaza.besttaxi.entities.Address;
import hu.ralsaza.besttaxi.entities.FavoriteTaxi;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Listens for the yes/no dialog buttons (ISimpleDialogListener) and for server replies
 * (BestTaxiRequestActivityListener), so both confirmations and all request results come back into
 * this one class.
 */
public class FavoriteTaxiActivity extends UserBaseActivity implements ISimpleDialogListener,
		BestTaxiRequestActivityListener {

	PullToRefreshListView favTaxiListView;
	Gson gson;
	Address address;
	SimpleDateFormat resFormatter;
	TaxiAccountListViewAdapter taxiAccountListViewAdapter;
	TaxiAccountListViewAdapter blockedTaxiListViewAdapter;
	/**
	 * Accounts shown in the favorites section, in the same order as favoriteTaxiList, so one index
	 * selects both an account and its favorite record.
	 */
	ArrayList<TaxiAccount> favoriteTaxiArrayList;
	ArrayList<TaxiAccount> blockedTaxiArrayList;

	/**
	 * Favorite records parsed from the reply; their ids, not the account ids, go to the profile
	 * screen and the remove request.
	 */
	ArrayList<FavoriteTaxi> favoriteTaxiList;

	/**
	 * Server ids of the blocked records, index-aligned with blockedTaxiArrayList because both are
	 * filled in the same loop step; an account's index in that list finds its id here.
	 */
	ArrayList<Integer> blocktedTaxiAccounts;

	/**
	 * Set by a long press on a blocked row and read by onPositiveButtonClicked, which sends only
	 * selectedBlockedTaxiId.
	 */
	TaxiAccount selectedBlockedTaxiAccount;
	Integer selectedBlockedTaxiId;

	Context context;

	/**
	 * Favorite record chosen by the last long press, with its account attached; it is the argument
	 * of the unfavorite request.
	 */
	FavoriteTaxi favoriteTaxiAccount;

	/**
	 * Request codes given to the dialogs, so the button callbacks can tell which confirmation was
	 * answered; the two values only need to differ.
	 */
	static final int TAXI_UNBLOCK = 123;
	static final int TAXI_UNFAVORITE = 456;

	/**
	 * Builds each section header row from listview_section_header, reusing convertView when the
	 * list offers one, and writes the caption into it; the sections themselves are added in
	 * onRequestFinished.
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
		setContentView(R.layout.activity_taxi_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The application context is used for intents and requests; because it is not an Activity,
		// the profile intents below add FLAG_ACTIVITY_NEW_TASK.
		context = getApplicationContext();

		favTaxiListView = (PullToRefreshListView) findViewById(R.id.favoriteTaxiListView);

		resFormatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
		gson = new GsonBuilder().setDateFormat("yyyy.MM.dd HH:mm:ss").create();

		favTaxiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;

				// The item comes through the sectioned adapter, so it can be an account from
				// either section; membership in favoriteTaxiArrayList decides which section it
				// came from.
				TaxiAccount tmpTaxiAccount = (TaxiAccount) parent.getItemAtPosition(position);
				if(favoriteTaxiArrayList.contains(tmpTaxiAccount))
				{
					intent = new Intent(context, TaxiProfileActivity_.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Two rows sit before the first favorite, one of them the section header, so a
					// tap on position 2 reads favoriteTaxiList index 0 and position 4 reads index
					// 2.
					intent.putExtra("blockOrFavoriteId", favoriteTaxiList.get(position - 2).getId().intValue());
					intent.putExtra("taxiAccount", tmpTaxiAccount);
					intent.putExtra("modeFavoriteOrBlock", true);
					context.startActivity(intent);
				}else {

					intent = new Intent(context, TaxiProfileActivity_.class);
					// Blocked rows are not matched by position; the account is found in
					// blockedTaxiArrayList and that index picks its record id.
					int indexOfBlokedTaxi = blockedTaxiArrayList.indexOf(tmpTaxiAccount);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("blockOrFavoriteId", blocktedTaxiAccounts.get(indexOfBlokedTaxi));
					intent.putExtra("taxiAccount", tmpTaxiAccount);
					intent.putExtra("modeFavoriteOrBlock", false);
					context.startActivity(intent);
				}



			}
		});

		// Returning true below consumes the long press, so the tap listener does not also open the
		// profile.
		favTaxiListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				TaxiAccount tmpTaxiAccount = (TaxiAccount) parent.getItemAtPosition(position);
				if(favoriteTaxiArrayList.contains(tmpTaxiAccount))
				{
					// Uses the same two-row offset as a tap, and attaches the tapped account so
					// the removal request carries it.
					favoriteTaxiAccount = favoriteTaxiList.get(position - 2);
					favoriteTaxiAccount.setTaxiAccount(tmpTaxiAccount);
					// yes / no dialog asking to remove the taxi from the favorites
					SimpleDialogFragment.createBuilder(context, getSupportFragmentManager())
							.setPositiveButtonText(R.string.yes)
							.setNegativeButtonText(R.string.no)
							.setMessage(R.string.taxi_remove_from_favorites)
							.setRequestCode(TAXI_UNFAVORITE)
							.show();
				}else {
					selectedBlockedTaxiAccount = (TaxiAccount) parent.getItemAtPosition(position);
					int indexOfBlokedTaxi = blockedTaxiArrayList.indexOf(selectedBlockedTaxiAccount);
					selectedBlockedTaxiId = blocktedTaxiAccounts.get(indexOfBlokedTaxi);

					// yes / no dialog asking to remove the taxi from the blocked list
					SimpleDialogFragment.createBuilder(context, getSupportFragmentManager())
							.setPositiveButtonText(R.string.yes)
							.setNegativeButtonText(R.string.no)
							.setMessage(R.string.taxi_remove_from_blocked)
							.setRequestCode(TAXI_UNBLOCK)
							.show();
				}
				return true;
			}
		});

		// A pull sends the same request as onResume; enableAllLayoutElement calls
		// onRefreshComplete, which stops the pull indicator.
		favTaxiListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				BestTaxiRequestHandlerUtil.executeRequest(
				(BestTaxiRequestFactory.getRequestFactory(context)).getAllUserTaxiWithBlockedRequest(),
						context, BestTaxiRequestType.USERFAVSBLOCKEDTAXIS);
			}
		});

		// Resets every drawer button, then gives the favorites button its white icon to mark the
		// current screen.
		resetMenuButtons();
		favoriteTaxiMenuButton.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.favorite_taxi_white), null, null);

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
			// close the drawer when it is open (8) or opening (4), otherwise leave the screen
			int drawerState = mMenuDrawer.getDrawerState();
			if (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING) {
				finish();
			} else {
				mMenuDrawer.closeMenu();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made on the profile screen show up when the user
		// returns.
		BestTaxiRequestHandlerUtil.executeRequest(
				(BestTaxiRequestFactory.getRequestFactory(context)).getAllUserTaxiWithBlockedRequest(),
				context, BestTaxiRequestType.USERFAVSBLOCKEDTAXIS);
	}

	@Override
	public void onRequestFinished(BestTaxiRequestType type, JsonObject response) {

		// One handler serves every request type, and each block checks its own type.
		if (BestTaxiRequestType.USERFAVSBLOCKEDTAXIS.equals(type)) {
			// A null reply leaves the lists as they were, yet the content is still shown below.
			if (response != null) {
				// first, check favorites:
				String resp = response.toString();
				JsonArray favoriteTaxiJsonArray = response.getAsJsonArray("favoriteTaxiList");
				// The lists are created on the first reply and cleared on later ones, so a reload
				// replaces the entries instead of adding to them.
				if (favoriteTaxiArrayList == null) {
					favoriteTaxiArrayList = new ArrayList<TaxiAccount>();
					favoriteTaxiList = new ArrayList<FavoriteTaxi>();
				} else {
					favoriteTaxiArrayList.clear();
					favoriteTaxiList.clear();
				}
				for (JsonElement jsonElement : favoriteTaxiJsonArray) {
					FavoriteTaxi favoriteTaxi = FavoriteTaxi.fromJson(jsonElement
							.getAsJsonObject());
					favoriteTaxiList.add(favoriteTaxi);
					// The record and its account are appended in the same step, which keeps the
					// two lists index-aligned.
					favoriteTaxiArrayList.add(favoriteTaxi.getTaxiAccount());
				}

				// The first reply creates the favorites adapter and adds it as the first section,
				// so favorites always come before the blocked section; later replies only refill
				// it.
				if (taxiAccountListViewAdapter == null) {
					taxiAccountListViewAdapter = new TaxiAccountListViewAdapter(
							getApplicationContext(), R.layout.taxi_acc_list_item,
							favoriteTaxiArrayList, imageLoader, false);
					sectionedAdapter.addSection(
							getString(R.string.favorite_taxi_section_header),
							taxiAccountListViewAdapter);
					favTaxiListView.setAdapter(sectionedAdapter);
				} else {
					taxiAccountListViewAdapter.clear();
					taxiAccountListViewAdapter.addAll(favoriteTaxiArrayList);
					taxiAccountListViewAdapter.notifyDataSetChanged();
					sectionedAdapter.notifyDataSetChanged();
				}

				// second, check blocked responses
				if (response.get("blockedTaxiList") != null) {
					if (blockedTaxiArrayList == null) {
						blockedTaxiArrayList = new ArrayList<TaxiAccount>();
						blocktedTaxiAccounts = new ArrayList<Integer>();
					} else {
						blockedTaxiArrayList.clear();
						blocktedTaxiAccounts.clear();
					}
					for (JsonElement jsonElement : response.get("blockedTaxiList")
							.getAsJsonArray()) {
						JsonObject blckedTaxiJsonObject = jsonElement.getAsJsonObject();
						TaxiAccount blockedTaxiAcc = TaxiAccount
								.fromJson(blckedTaxiJsonObject.getAsJsonObject("taxiAccount"));
						blockedTaxiArrayList.add(blockedTaxiAcc);
						// Each element holds a nested taxiAccount object plus its own record id;
						// both are appended together.
						blocktedTaxiAccounts.add(blckedTaxiJsonObject.get("id").getAsInt());
					}
					if (blockedTaxiListViewAdapter == null) {
						blockedTaxiListViewAdapter = new TaxiAccountListViewAdapter(context,
								R.layout.taxi_acc_list_item, blockedTaxiArrayList,
								getImageLoader(), false);
						sectionedAdapter.addSection(
								getString(R.string.blocked_taxi_section_header),
								blockedTaxiListViewAdapter);
						// The sectioned adapter is attached again here, so the list takes in the
						// second section.
						favTaxiListView.setAdapter(sectionedAdapter);

					} else {
						blockedTaxiListViewAdapter.clear();
						blockedTaxiListViewAdapter.addAll(blockedTaxiArrayList);
						blockedTaxiListViewAdapter.notifyDataSetChanged();
						sectionedAdapter.notifyDataSetChanged();
					}
				}

			}
			// Runs after every USERFAVSBLOCKEDTAXIS reply, including a null one.
			setContentShown(true, true);
		}
		// A "saved" value of true shows a toast and reloads both lists; false shows a server
		// error; a reply without the key gives no feedback.
		if (BestTaxiRequestType.REMOVEBLOCKEDTAXI.equals(type)) {
			if (response.get("saved") != null) {
				if (response.get("saved").getAsBoolean()) {
					ToastHelper.showToast(R.string.saved, getApplicationContext());
					BestTaxiRequestHandlerUtil.executeRequest(
							(BestTaxiRequestFactory.getRequestFactory(context)).getAllUserTaxiWithBlockedRequest(),
							context, BestTaxiRequestType.USERFAVSBLOCKEDTAXIS);

				} else {
					ToastHelper.showToast(R.string.server_error, getApplicationContext());
				}
			}
		}

		if (BestTaxiRequestType.DELETEFAVORITETAXI.equals(type)) {
			if (response.get("saved") != null) {
				if (response.get("saved").getAsBoolean()) {
					ToastHelper.showToast(R.string.saved, getApplicationContext());
					BestTaxiRequestHandlerUtil.executeRequest(
							(BestTaxiRequestFactory.getRequestFactory(context)).getAllUserTaxiWithBlockedRequest(),
							context, BestTaxiRequestType.USERFAVSBLOCKEDTAXIS);

				} else {
					ToastHelper.showToast(R.string.server_error, getApplicationContext());
				}
			}
		}
		// Every reply is passed on to the base class after this screen has handled it.
		super.onRequestFinished(type, response);
	}

	@Override
	public void finish() {
		super.finish();
		// The slide animation runs on every finish, including the one from the home button.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void disableAllLayoutElement() {
		favTaxiListView.setClickable(false);
	}

	@Override
	public void enableAllLayoutElement() {
		favTaxiListView.setClickable(true);
		favTaxiListView.onRefreshComplete();
	}

	/**
	 * A "no" drops the stored selection; the stored blocked id stays, but the next long press
	 * overwrites it before it is used again.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == TAXI_UNFAVORITE) {
			favoriteTaxiAccount = null;
		}
		if (requestCode == TAXI_UNBLOCK) {
			selectedBlockedTaxiAccount = null;
		}

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Sends the removal for the entry stored by the long press; the reply comes back in
		// onRequestFinished as DELETEFAVORITETAXI or REMOVEBLOCKEDTAXI.
		if (requestCode == TAXI_UNFAVORITE) {
			BestTaxiRequestHandlerUtil.executeRequest((
					BestTaxiRequestFactory.getRequestFactory(context)).getRemoveTaxiAccountFromFavoritesRequest(favoriteTaxiAccount),
					context, BestTaxiRequestType.DELETEFAVORITETAXI);
		}
		if (requestCode == TAXI_UNBLOCK) {

			BestTaxiRequestHandlerUtil
					.executeRequest((BestTaxiRequestFactory.getRequestFactory(
							context).getRemoveTaxiAccountFromBlockedReqeust(
							selectedBlockedTaxiId)), context,
							BestTaxiRequestType.REMOVEBLOCKEDTAXI);
		}

	}
}
