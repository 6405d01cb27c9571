/*
 * Shows a read-only profile of the taxi driver attached to a Route: name, email, car, licence
 * plate, year, rating, two photos and a call button. Callers open it through one of the static
 * show methods, which store the route in the arguments bundle. When the dialog library calls
 * build, it inflates the layout, binds the views with ButterKnife, reads the route back and fills
 * every view from the route's TaxiAccount. The call button stays visible only for an ACCEPTED
 * order and dials whatever number the phone text view shows. onActivityCreated stores a listener
 * taken from the target fragment or the host activity.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.entities.Car;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.enums.OrderStatusType;
import hu.ralsaza.besttaxi.interfaces.ITaxiQuickProfileDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.TelephonyHelper;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

import java.text.DecimalFormat;

public class TaxiQuickProfileDialogFragment extends SimpleDialogFragment {

    public static int TAXI_QUICK_PROFILE_REQUEST_CODE = 1523;
    /**
     * Fragment-manager tag shared by both show methods.
     */
    private static String TAG = "taxi-quick-profile-tag";
    /**
     * Bundle key for the Route; getRoute reads the same key.
     */
    private static String ROUTE_ARG = "routeArgs";

    /**
     * Package-private rather than private so the view injector in the same package can assign it;
     * it stays null until build runs the injection.
     */
    ImageView taxiProfileImageView;

    ImageView taxiCarImageView;

    TextView taxiuserNameTextView;

    TextView taxiuserEmailTextView;

    TextView taxiCarTextView;

    TextView taxiCarLpnTextView;

    TextView taxiUserCarYearTextView;

    TextView taxiUserRanktTextView;

    SizeableRatingBar taxiUserRatingBar;

    LinearLayout taxiPhoneButton;

    TextView taxiPhoneTextView;

    LinearLayout closeButton;

    /**
     * Null when neither the target fragment nor the activity implements the listener interface.
     */
    ITaxiQuickProfileDialogListener mListener;
    private Route currentRoute;

    /**
     * Android needs a public no-argument constructor to re-create the fragment; the route then
     * comes back from the saved arguments, not from a constructor parameter.
     */
    public TaxiQuickProfileDialogFragment() {
    }

    /**
     * Returns null when show was given a null route, because the key is then never written. It
     * relies on arguments having been set, as both show methods do.
     */
    private Route getRoute() {
        if (getArguments().containsKey(ROUTE_ARG)) {
            return getArguments().getParcelable(ROUTE_ARG);
        }
        return null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment tempFragment = getTargetFragment();
        // A target fragment that implements the interface wins over the activity; if it does not,
        // the activity is checked next.
        if (tempFragment != null && tempFragment instanceof ITaxiQuickProfileDialogListener) {
            mListener = (ITaxiQuickProfileDialogListener) tempFragment;
        } else if (getActivity() instanceof ITaxiQuickProfileDialogListener) {
            mListener = (ITaxiQuickProfileDialogListener) getActivity();
        }
    }

    public static DialogFragment show(FragmentActivity context, Route route) {
        TaxiQuickProfileDialogFragment dialog = new TaxiQuickProfileDialogFragment();

        Bundle args = new Bundle();
        if (route != null) {
            args.putParcelable(ROUTE_ARG, route);
        }
        dialog.setArguments(args);
        dialog.show(context.getSupportFragmentManager(), TAG);

        return dialog;
    }

    /**
     * Same as the two-argument show, but also records a target fragment and request code, which
     * makes that fragment the preferred listener in onActivityCreated.
     */
    public static DialogFragment show(FragmentActivity context, Fragment fragment, int requestCode, Route route) {
        TaxiQuickProfileDialogFragment dialog = new TaxiQuickProfileDialogFragment();

        Bundle args = new Bundle();
        if (route != null) {
            args.putParcelable(ROUTE_ARG, route);
        }

        dialog.setArguments(args);
        dialog.setTargetFragment(fragment, requestCode);
        dialog.show(context.getSupportFragmentManager(), TAG);

        return dialog;
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent; the view is attached later through builder.setView.
        View view = inflater.inflate(R.layout.activity_taxi_quick_profile, null);

        // Must run before any view field is read, because every field stays null until this call.
        ButterKnife.inject(this, view);

        // Applies only above HONEYCOMB (API 11), that is API 12 and up, where setLayerType exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            taxiUserRatingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        currentRoute = getRoute();

        // Reads through the route without a check, so build expects a route to be present in the
        // arguments.
        builder.setTitle(currentRoute.getTaxiAccount().getAccount().getName());

        initViewWithTaxiAccount(currentRoute.getTaxiAccount());

        // The order status is a String compared with the enum's toString; any other status hides
        // the call button.
        if (!currentRoute.getOrderStatus().equals(OrderStatusType.ACCEPTED.toString()))
            taxiPhoneButton.setVisibility(View.GONE);

        builder.setPositiveButton(R.string.close, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);

        return builder;
    }

    /**
     * Fills every text view, the rating bar and both images from one account and its car, then
     * wires the call button.
     */
    private void initViewWithTaxiAccount(TaxiAccount taxiAccount) {

        taxiuserNameTextView.setText(taxiAccount.getAccount().getName());
        taxiuserEmailTextView.setText(taxiAccount.getAccount().getEmail());
        taxiCarLpnTextView.setText(taxiAccount.getCar().getLicencePlateNumber());
        taxiUserCarYearTextView.setText(Integer.toString(taxiAccount.getCar().getYear()));
        taxiCarTextView.setText(getCarString(taxiAccount.getCar()));

        // Keeps at most one fraction digit, e.g. 4.37 becomes "4.4" and 5.0 becomes "5".
        DecimalFormat df = new DecimalFormat("##.#");

        // Cleared first so an account without a rank shows empty text instead of the layout's
        // text.
        taxiUserRanktTextView.setText("");
        if (taxiAccount.getAccount().getRank() != null) {
            String rankingsInString = df.format((taxiAccount.getAccount().getRank()));

            // Produces e.g. "<past_ranks text> 4.4 (12)", where 12 is the rank count.
            taxiUserRanktTextView.setText(this.getString(R.string.past_ranks) + " " +
                    rankingsInString + " (" +
                    Integer.toString(taxiAccount.getAccount().getRankCount()) + ")");
        }

        // A missing rank shows zero stars.
        if (taxiAccount.getAccount().getRank() != null) {
            taxiUserRatingBar.setRating(taxiAccount.getAccount().getRank());
        } else
            taxiUserRatingBar.setRating(0);

        // Each image loads only when its picture object exists; the URL is built from the image
        // id. The cast requires the host activity to be a BaseActivity.
        if (taxiAccount.getCar().getCarPicture() != null) {
            String imageUrl = BestTaxiRequestUrlFactory.getInstance(getActivity()).getPictureUrl(
                    taxiAccount.getCar().getCarPicture().getImageId());

            ((BaseActivity) getActivity()).getImageLoader().displayImage(imageUrl, taxiCarImageView);
        }

        if (taxiAccount.getAccount().getProfilePic() != null) {
            String imageUrl = BestTaxiRequestUrlFactory.getInstance(getActivity()).getPictureUrl(
                    taxiAccount.getAccount().getProfilePic().getImageId());

            ((BaseActivity) getActivity()).getImageLoader().displayImage(imageUrl, taxiProfileImageView);
        }

        // When either part is null the text is left as the layout sets it, and the dial handler
        // then uses that text.
        if (taxiAccount.getAccount().getPhoneCountryCode() != null &&
                taxiAccount.getAccount().getPhoneNumberEnding() != null)
            taxiPhoneTextView.setText(
                    taxiAccount.getAccount().getPhoneCountryCode() + " " +
                            taxiAccount.getAccount().getPhoneNumberEnding());

        taxiPhoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when OnClickHelper.occupy() returns true; the same gate guards the
                // other click handlers here.
                if (OnClickHelper.occupy()) {
                    // The number is read back from the view, e.g. country code and ending joined
                    // by one space, and trimmed before dialling.
                    String phoneNumber = taxiPhoneTextView.getText().toString();
                    TelephonyHelper.startDialActivity(getActivity(), phoneNumber.trim());
                }
            }
        });
    }

    /**
     * Builds "brand - type (make)", e.g. "A - B (C)" for those three car strings.
     */
    private String getCarString(Car car) {
        StringBuffer carString = new StringBuffer();
        carString.append(car.getCarBrandString()).append(" - ")
                .append(car.getCarTypeString()).append(" (")
                .append(car.getCarMakeString()).append(")");

        return carString.toString();
    }
}
