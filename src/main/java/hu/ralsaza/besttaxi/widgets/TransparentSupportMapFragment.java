/*
 * Wraps the map view returned by SupportMapFragment and lays a transparent FrameLayout over it at
 * full size.
 */
package hu.ralsaza.besttaxi.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class TransparentSupportMapFragment extends SupportMapFragment {

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup parent,
			final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, parent, savedInstanceState);
		// The overlay is added as the last child, so it is drawn above the map; the cast relies on
		// the map's view being a ViewGroup.
		final FrameLayout parentLayout = new FrameLayout(getActivity());
		parentLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		((ViewGroup) view).addView(
				parentLayout,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
}
