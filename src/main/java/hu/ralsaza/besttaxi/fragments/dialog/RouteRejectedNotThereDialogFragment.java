/*
 * Offers three choices for a route: reject it, report it as not there, or cancel. show() stores
 * the route only in the arguments, and getRejectedRoute() reads it back on each click, so no field
 * has to be restored after recreation. onActivityCreated resolves the listener from the target
 * fragment or the activity, and build() wires the reject and not-there buttons to its two
 * callbacks.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.interfaces.IRouteRejectedNotThereListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

public class RouteRejectedNotThereDialogFragment extends SimpleDialogFragment {
	private static String TAG = "reject";
	private static String ROUTE_ARGS = "route-rejected";
	public static int DIALOG_NOT_THERE = 98712;

	/**
	 * Null when neither the target fragment nor the activity implements
	 * IRouteRejectedNotThereListener; both callbacks are then skipped.
	 */
	private IRouteRejectedNotThereListener mListener;

	public static void show(FragmentActivity context, Route rejectedRoute) {
		RouteRejectedNotThereDialogFragment dialog = new RouteRejectedNotThereDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(ROUTE_ARGS, rejectedRoute);
		dialog.setArguments(args);

		dialog.show(context.getSupportFragmentManager(), TAG);
	}

	public static void show(FragmentActivity context, Fragment fragment,
			int requestCode, Route rejectedRoute) {
		RouteRejectedNotThereDialogFragment dialog = new RouteRejectedNotThereDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(ROUTE_ARGS, rejectedRoute);
		dialog.setArguments(args);
		// Lets onActivityCreated take this fragment as the listener when it implements the
		// interface.
		dialog.setTargetFragment(fragment, requestCode);

		dialog.show(context.getSupportFragmentManager(), TAG);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment targetFragment = getTargetFragment();
		// The target fragment is checked first, so it wins when both it and the activity implement
		// the listener.
		if (targetFragment != null
				&& targetFragment instanceof IRouteRejectedNotThereListener) {
			mListener = (IRouteRejectedNotThereListener) targetFragment;
		} else if (getActivity() instanceof IRouteRejectedNotThereListener) {
			mListener = (IRouteRejectedNotThereListener) getActivity();
		}
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setTitle(R.string.reject_not_there_title);
		builder.setMessage(R.string.reject_not_there_message);
		// The negative slot carries the reject action and the positive slot the not-there action.
		builder.setNegativeButton(R.string.reject_dialog_button_reject, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Proceeds only when OnClickHelper.occupy() returns true.
				if (OnClickHelper.occupy()) {
					if (mListener != null) {
						mListener.onRouteRejected(getRejectedRoute());
						dismiss();
					}
					// Runs in every case that passes the occupy check, so this button closes the
					// dialog even with no listener.
					dismiss();
				}
			}
		});
		builder.setPositiveButton(R.string.reject_dialog_button_not_there,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (OnClickHelper.occupy()) {
							// Here the dialog closes only after a listener received the callback;
							// with none it stays open.
							if (mListener != null) {
								mListener.onRouteRejectedNotThere(getRejectedRoute());
								dismiss();
							}
						}
					}
				});
		// Cancel skips both the occupy check and the listener and only closes the dialog.
		builder.setNeutralButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return builder;
	}

	/**
	 * Reads the route from the arguments on every call.
	 */
	private Route getRejectedRoute() {
		return getArguments().getParcelable(ROUTE_ARGS);

	}

}
