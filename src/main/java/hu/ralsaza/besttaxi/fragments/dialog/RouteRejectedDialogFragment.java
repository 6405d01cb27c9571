/*
 * Asks the user to confirm rejecting a route and reports the answer to an IRouteRejectedListener.
 * A static show() puts the route into both the arguments and the field, then shows the dialog.
 * onActivityCreated picks the listener, preferring a target fragment that implements the interface
 * over the host activity. build() sets the texts and the two buttons, whose handlers call the
 * listener and dismiss. The handlers read mListener only when clicked, so it need not be set while
 * build() runs.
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
import hu.ralsaza.besttaxi.interfaces.IRouteRejectedListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

public class RouteRejectedDialogFragment extends SimpleDialogFragment {
    /**
     * Fragment manager tag used by both show() overloads when adding the dialog.
     */
    private static String TAG = "reject";
    /**
     * Bundle key under which the route is stored in the arguments and read back in build().
     */
    private static String ROUTE_ARGS = "route-rejected";
    public static int REJECT_DIALOG_CODE = 98712;


    /**
     * Set in onActivityCreated; stays null when neither the target fragment nor the activity
     * implements IRouteRejectedListener.
     */
    private IRouteRejectedListener mListener;
    /**
     * Route handed to onRouteRejected by the yes button.
     */
    private Route rejectedRoute;


    /**
     * The route goes both into the arguments and into the field; the yes handler reads the field,
     * which build() fills from the arguments when the dialog was recreated.
     */
    public static void show(FragmentActivity context, Route rejectedRoute) {
        RouteRejectedDialogFragment dialog = new RouteRejectedDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ROUTE_ARGS, rejectedRoute);
        dialog.setRejectedRoute(rejectedRoute);
        dialog.setArguments(args);

        dialog.show(context.getSupportFragmentManager(), TAG);
    }

    /**
     * Same as the other show(), but also records fragment and requestCode as the target, so
     * onActivityCreated picks that fragment as the listener when it implements
     * IRouteRejectedListener.
     */
    public static void show(FragmentActivity context, Fragment fragment, int requestCode, Route rejectedRoute) {
        RouteRejectedDialogFragment dialog = new RouteRejectedDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ROUTE_ARGS, rejectedRoute);
        dialog.setRejectedRoute(rejectedRoute);
        dialog.setArguments(args);
        dialog.setTargetFragment(fragment, requestCode);

        dialog.show(context.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The target fragment wins over the activity; if neither implements the interface,
        // mListener stays null and the buttons skip the callbacks.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof IRouteRejectedListener) {
            mListener = (IRouteRejectedListener) targetFragment;
        } else if (getActivity() instanceof IRouteRejectedListener) {
            mListener = (IRouteRejectedListener) getActivity();
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // A recreated dialog has only its arguments, so the route comes back from them.
        if (rejectedRoute == null) rejectedRoute = getArguments().getParcelable(ROUTE_ARGS);
        builder.setTitle(R.string.reject_title);
        builder.setMessage(R.string.reject_message);
        builder.setNegativeButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler acts only when OnClickHelper.occupy() returns true; otherwise the
                // click is ignored and the dialog stays up.
                if (OnClickHelper.occupy()) {
                    if (mListener != null)
                        mListener.onRouteRejectCancelled();
                    // Dismisses whether or not a listener was found.
                    dismiss();
                }
            }
        });
        builder.setPositiveButton(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OnClickHelper.occupy()) {
                    // Unlike the no button, dismissal sits inside the listener check: with no
                    // listener the click does nothing and the dialog stays open.
                    if (mListener != null) {
                        mListener.onRouteRejected(rejectedRoute);
                        dismiss();
                    }
                }
            }
        });
        return builder;
    }


    /**
     * When it is not set, build() takes the route from the arguments.
     */
    public void setRejectedRoute(Route rejectedRoute) {
        this.rejectedRoute = rejectedRoute;
    }

}
