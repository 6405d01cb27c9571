/*
 * Shows an order summary for a route and lets the user choose the payment and the taxi selection
 * mode before placing the order. show() stores the route in the arguments. build() reads it back,
 * writes the summary text, sets CLOSEST and CASH as defaults on that route object and attaches
 * radio-group listeners that change the same object as the user picks. The pick-me button then
 * either shows a demo notice or sends a request built from the route and tells the listener, which
 * onActivityCreated resolves from the target fragment or the activity. onStart sizes the window to
 * 90 percent of the display each way.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.enums.OrderType;
import hu.ralsaza.besttaxi.enums.RoutePaymentType;
import hu.ralsaza.besttaxi.interfaces.IRouteSummaryDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.DialogHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import java.text.SimpleDateFormat;

public class RouteSummaryDialogFragment extends SimpleDialogFragment {
    public static int ROUTE_SUMMARY_DIALOG_CODE = 15125162;

    /**
     * Request code of the notice shown instead of ordering when the default account type is
     * "DEMO".
     */
    protected static final int DEMO_DIALOG = 10000;
    private static String ROUTE_ARG = "orderRoute";

    private boolean radioButtonChecked = false;

    private static String TAG = "route-summary-dialog";


    /**
     * Package-private; null when neither the target fragment nor the activity implements
     * IRouteSummaryDialogListener, and onRouteOrdered is then skipped.
     */
    IRouteSummaryDialogListener mListener;

    public static void show(FragmentActivity context, Route orderRoute) {
        RouteSummaryDialogFragment dialog = new RouteSummaryDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ROUTE_ARG, orderRoute);
        dialog.setArguments(args);

        dialog.show(context.getSupportFragmentManager(), TAG);
    }

    public static void show(FragmentActivity context, Fragment fragment, int requestCode, Route orderRoute) {
        RouteSummaryDialogFragment dialog = new RouteSummaryDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ROUTE_ARG, orderRoute);
        dialog.setArguments(args);
        // Lets onActivityCreated use this fragment as the listener if it implements the interface.
        dialog.setTargetFragment(fragment, requestCode);

        dialog.show(context.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment targetFragment = getTargetFragment();
        // The target fragment is checked first, so it wins over the activity.
        if (targetFragment != null && targetFragment instanceof IRouteSummaryDialogListener) {
            mListener = (IRouteSummaryDialogListener) targetFragment;
        } else if (getActivity() instanceof IRouteSummaryDialogListener) {
            mListener = (IRouteSummaryDialogListener) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment has no dialog window, and there is nothing to size
        // then.
        if (getDialog() == null)
            return;

        // Percentages of the display passed to DialogHelper: 90 and 90 ask for a window 90% as
        // wide and 90% as tall as the display.
        int height = 90;
        int width = 90;
        Dialog dialog = getDialog();
        int dialogHeight = DialogHelper.getLayoutHeightByDisplayPercentage(getActivity(), height);
        int dialogWidth = DialogHelper.getLayoutWidthByDisplayPercentage(getActivity(), width);
        // Set after super.onStart(), once the dialog and its window exist.
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.order);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_order_summary, null);
        SimpleDateFormat formatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
        // Route read from the arguments; the radio listeners and the pick-me handler below all
        // capture and change this one object, so the user's choices end up in the request.
        final Route route = getOrderRoute();
        TextView summary = (TextView) rootView.findViewById(R.id.orderSummaryTextView);
        final RadioButton onlyFavoritesCallRadio = (RadioButton) rootView.findViewById(R.id.orderOnlyFavoritesCallRadioButton);

        // Lines in order: from label, start address, start time, passenger count with its label,
        // then the to label and end address only when an end address is set. The start address and
        // start date are used without a null check, so the route must have both. A route with 3
        // passengers gives the line "3 " followed by the R.string.passennr text.
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.summary_report_from));
        sb.append("\n");
        sb.append(route.getStartAddress().getShortAddress());
        sb.append("\n");
        sb.append(formatter.format(route.getStartDate()));
        sb.append("\n");
        sb.append(Integer.toString(route.getPassengerNumber()) + " " + getString(R.string.passennr));
        sb.append("\n");
        if (route.getEndAddress() != null) {
            sb.append(getString(R.string.summary_report_to));
            sb.append("\n");
            sb.append(route.getEndAddress().getShortAddress());
        }

        summary.setText(sb.toString());

        //default taxi type is closest
        route.setOrderType(OrderType.CLOSEST.toString());


        //set payment type to cash
        RadioGroup paymentType = (RadioGroup) rootView.findViewById(R.id.orderSumPaymentTypeGroup);
        // The cash button is checked and the route's payment set to CASH together, so the route
        // matches the screen even if the user never touches the group.
        paymentType.check(R.id.orderSumPaymentCash);
        route.setPaymentType(RoutePaymentType.CASH.toString());
        paymentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the cash and card IDs change the route; any other checked ID leaves the
                // payment type as it was.
                switch (checkedId) {
                    case R.id.orderSumPaymentCash: {
                        route.setPaymentType(RoutePaymentType.CASH.toString());
                        break;
                    }
                    case R.id.orderSumPaymentCard: {
                        route.setPaymentType(RoutePaymentType.CARD.toString());
                        break;
                    }
                }
            }
        });


        //set taxi choose mode
        RadioGroup taxiTypes = (RadioGroup) rootView.findViewById(R.id.orderSummaryTaxiModeRadioGroup);
        // The three mode buttons set the order type and clear the favorites flag; the favorites
        // button only sets the flag and keeps the order type from the last mode pick, e.g. BEST
        // then favorites gives type BEST with fromFavorites true. With no pick at all, the CLOSEST
        // default stays.
        taxiTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.orderSummaryTaxiClosestRadioButton: {
                        route.setOrderType(OrderType.CLOSEST.toString());
                        route.setFromFavorites(false);
                        break;
                    }
                    case R.id.orderSummaryTaxiBestRadioButton: {
                        route.setOrderType(OrderType.BEST.toString());
                        route.setFromFavorites(false);
                        break;
                    }
                    case R.id.orderSummaryTaxiManualRadioButton: {
                        route.setOrderType(OrderType.LIST.toString());
                        route.setFromFavorites(false);
                        break;
                    }
                    case R.id.orderOnlyFavoritesCallRadioButton: {
                        route.setFromFavorites(true);
                        break;
                    }
                }
            }
        });

        LinearLayout pickMe = (LinearLayout) rootView.findViewById(R.id.orderSummaryPickMeButton);
        pickMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click that OnClickHelper.occupy() refuses does nothing.
                if (!OnClickHelper.occupy())
                    return;

                // Demo accounts get a register prompt with request code DEMO_DIALOG instead of an
                // order; this dialog stays open in that branch.
                if (SharedPreferencesHelper.getDefaultAccountType(getActivity()).equals("DEMO")) {
                    createBuilder(getActivity(), getFragmentManager()).setRequestCode(DEMO_DIALOG).setMessage(R.string.demo_app_register).setPositiveButtonText(R.string.demo_register_button).setNegativeButtonText(R.string.demo_no_button).show();
                } else {
                    // The flag is read again from the radio button at order time, overriding
                    // whatever the group listener left.
                    route.setFromFavorites(onlyFavoritesCallRadio.isChecked());
                    // LIST sends a nearby-taxi request typed GETALLNEARBYTAXI; every other order
                    // type sends a route order typed ROUTEORDER. Both branches then notify the
                    // listener, if there is one, and dismiss regardless.
                    if (route.getOrderType().equals(OrderType.LIST.toString())) {
                        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(getActivity()).getGetAllNearbyTaxiRequest(route),
                                getActivity(),
                                BestTaxiRequestType.GETALLNEARBYTAXI);
                        if (mListener != null) {
                            mListener.onRouteOrdered(route);
                        }
                        dismiss();
                    } else {
                        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(getActivity()).getRouteOrderRequest(route),
                                getActivity(),
                                BestTaxiRequestType.ROUTEORDER);
                        if (mListener != null) {
                            mListener.onRouteOrdered(route);
                        }
                        dismiss();
                    }
                }
            }
        });

        builder.setView(rootView);
        return builder;
    }

    /**
     * Reads the route stored by show(); build() calls it once and shares that reference with all
     * its handlers.
     */
    private Route getOrderRoute() {
        return getArguments().getParcelable(ROUTE_ARG);
    }
}
