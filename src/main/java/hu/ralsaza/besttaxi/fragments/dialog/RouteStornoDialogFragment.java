/*
 * Asks the user to confirm rejecting a route and passes the answer to an IRouteRejectedListener,
 * choosing the message text from the route's order status. show() fills both the arguments and the
 * field. onActivityCreated chooses the listener from the target fragment or the activity. build()
 * restores the route if needed, picks the message and wires the yes and no buttons, which call the
 * listener when clicked.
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
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.interfaces.IRouteRejectedListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

public class RouteStornoDialogFragment extends SimpleDialogFragment {
    /**
     * Same fragment tag and argument key as the other reject dialogs, so all three register under
     * one tag in the fragment manager.
     */
    private static String TAG = "reject";
    private static String ROUTE_ARGS = "route-rejected";
    public static int REJECT_DIALOG_CODE = 98712;


    /**
     * Stays null when neither the target fragment nor the activity implements
     * IRouteRejectedListener.
     */
    private IRouteRejectedListener mListener;
    /**
     * Set by show() or filled in build() from the arguments; read by the message choice and by the
     * yes button.
     */
    private Route rejectedRoute;


    /**
     * Stores the route twice: in the arguments for recreation and in the field for immediate use.
     */
    public static void show(FragmentActivity context, Route rejectedRoute) {
        RouteStornoDialogFragment dialog = new RouteStornoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ROUTE_ARGS, rejectedRoute);
        dialog.setRejectedRoute(rejectedRoute);
        dialog.setArguments(args);

        dialog.show(context.getSupportFragmentManager(), TAG);
    }

    public static void show(FragmentActivity context, Fragment fragment, int requestCode, Route rejectedRoute) {
        RouteStornoDialogFragment dialog = new RouteStornoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ROUTE_ARGS, rejectedRoute);
        dialog.setRejectedRoute(rejectedRoute);
        dialog.setArguments(args);
        // Target and requestCode let onActivityCreated prefer that fragment as the listener.
        dialog.setTargetFragment(fragment, requestCode);

        dialog.show(context.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment targetFragment = getTargetFragment();
        // The target fragment takes precedence over the activity; with neither implementing the
        // interface, clicks skip the callbacks.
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
        // A route whose order status string equals OrderStatusType.ACCEPTED.toString() gets the
        // accepted-order message; a null route or any other status, including null, falls back to
        // the plain reject message. Calling equals on the constant keeps a null status from
        // throwing.
        if (rejectedRoute != null && OrderStatusType.ACCEPTED.toString().equals(rejectedRoute.getOrderStatus())) {
            builder.setMessage(R.string.reject_accepted_message);
        } else {
            builder.setMessage(R.string.reject_message);
        }
        builder.setNegativeButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler acts only when OnClickHelper.occupy() returns true.
                if (OnClickHelper.occupy()) {
                    if (mListener != null)
                        mListener.onRouteRejectCancelled();
                    // Closes the dialog with or without a listener.
                    dismiss();
                }
            }
        });
        builder.setPositiveButton(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OnClickHelper.occupy()) {
                    // Dismissal depends on a listener here, so without one the yes click leaves
                    // the dialog open.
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
     * Read both by build() and by the yes handler; when it is not set, build() takes the route
     * from the arguments.
     */
    public void setRejectedRoute(Route rejectedRoute) {
        this.rejectedRoute = rejectedRoute;
    }

}
