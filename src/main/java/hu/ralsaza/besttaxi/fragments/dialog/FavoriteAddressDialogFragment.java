/*
 * Shows the favorite addresses as a list in a dialog and hands the tapped one to a listener. show
 * stores the list in the fragment arguments as parcelables, and build reads it back through
 * getAddresses to fill the adapter. onActivityCreated picks the listener: a target fragment that
 * implements the interface first, otherwise the activity. A tap reports the address and closes the
 * dialog; the cancel button only closes it.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.adapters.FavoriteAddressListViewAdapter;
import hu.ralsaza.besttaxi.entities.FavoriteAddress;
import hu.ralsaza.besttaxi.interfaces.IFavoriteAddressListDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

import java.util.ArrayList;

public class FavoriteAddressDialogFragment extends SimpleDialogFragment {

	private static String TAG = "favaddress_load";
	public static int FAVORITE_ADDRESS_LOAD_CODE = 141251;
	private static String ADDRESSES = "addresses";
	/**
	 * Null when neither the target fragment nor the activity implements the interface; taps are
	 * then ignored.
	 */
	IFavoriteAddressListDialogListener mListener;
	
	public static void show(FragmentActivity activity, ArrayList<FavoriteAddress> addresses) {
		FavoriteAddressDialogFragment favoriteAddressDialog = new FavoriteAddressDialogFragment();
		Bundle args = new Bundle();
		// Kept in the arguments rather than a field because the framework restores fragment
		// arguments when it re-creates the fragment.
		args.putParcelableArrayList(ADDRESSES, addresses);
		favoriteAddressDialog.setArguments(args);
		
		favoriteAddressDialog.show(activity.getSupportFragmentManager(), TAG);
	}
	
	public static void show(FragmentActivity activity, Fragment listener, int requestCode, ArrayList<FavoriteAddress> addresses) {
		FavoriteAddressDialogFragment favoriteAddressDialog = new FavoriteAddressDialogFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(ADDRESSES, addresses);
		favoriteAddressDialog.setArguments(args);
		
		// The request code is stored with the target fragment; this class itself never reads it
		// back.
		favoriteAddressDialog.setTargetFragment(listener, requestCode);
		
		favoriteAddressDialog.show(activity.getSupportFragmentManager(), TAG);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment targetFragment = this.getTargetFragment();

		if (targetFragment != null && targetFragment instanceof IFavoriteAddressListDialogListener) {
			mListener = (IFavoriteAddressListDialogListener) targetFragment;
		} else if (getActivity() instanceof IFavoriteAddressListDialogListener) {
			mListener = (IFavoriteAddressListDialogListener) getActivity();
		}
	}
	
	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setTitle(R.string.favorite_addresses);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View favoriteAddressListView = inflater.inflate(R.layout.listview_layout, null);
		FavoriteAddressListViewAdapter adapter = new FavoriteAddressListViewAdapter(getActivity(), R.layout.favorite_address_list_item, getAddresses());
		ListView lv = (ListView) favoriteAddressListView.findViewById(R.id.listview_list_layout);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				// Taps run only when OnClickHelper.occupy() returns true.
				if(OnClickHelper.occupy()) {
					FavoriteAddress selectedAddress = (FavoriteAddress) parent.getItemAtPosition(position);
					// Without a listener the dialog stays open, because dismiss is called only
					// after the address was delivered.
					if(mListener != null) {
						mListener.onFavoriteAddressSelected(selectedAddress);
						dismiss();
					}
				}
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(OnClickHelper.occupy()) {
					dismiss();
				}
			}
		});
		
		builder.setView(favoriteAddressListView);
		
		return builder;
	}

	/**
	 * Requires the arguments set by show; the returned list is what the adapter displays.
	 */
	private ArrayList<FavoriteAddress> getAddresses() {
		Bundle args = getArguments();
		return args.getParcelableArrayList(ADDRESSES);
	}
}
