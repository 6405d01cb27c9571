package hu.ralsaza.besttaxi.activities.taxi;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

/**
 * ViewInjector for {@link TaxiProfileActivity} view fields.
 */
public class TaxiProfileActivity$$ViewInjector
{
    /**
     * Injects the view fields of {@code TaxiProfileActivity}.
     * @param finder The view finder use to inject views.
     * @param target The activity which contains the injection fields.
     * @param source The activity from which the view finder can extract the desired views.
     */
    public static void inject(final ButterKnife.Finder finder, final TaxiProfileActivity target, Object source)
    {

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiProfileImageView' field.
        //////////////////////////////////////////////////////
        target.taxiProfileImageView = (ImageView) finder.findRequiredView(source, R.id.taxiUserProfileImageView, "field 'taxiProfileImageView'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiCarImageView' field.
        //////////////////////////////////////////////////////
        target.taxiCarImageView = (ImageView) finder.findRequiredView(source, R.id.taxiUserCarImageView, "field 'taxiCarImageView'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiuserNameTextView' field.
        //////////////////////////////////////////////////////
        target.taxiuserNameTextView = (TextView) finder.findRequiredView(source, R.id.taxiUserNameTextView, "field 'taxiuserNameTextView'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiuserEmailTextView' field.
        //////////////////////////////////////////////////////
        target.taxiuserEmailTextView = (TextView) finder.findRequiredView(source, R.id.taxiUserEmailTextView, "field 'taxiuserEmailTextView'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiCarTextView' field.
        //////////////////////////////////////////////////////
        target.taxiCarTextView = (TextView) finder.findRequiredView(source, R.id.taxiUserCarTextView, "field 'taxiCarTextView'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiCarLpnTextView' field.
        //////////////////////////////////////////////////////
        target.taxiCarLpnTextView = (TextView) finder.findRequiredView(source, R.id.taxiUserLPNTextView, "field 'taxiCarLpnTextView'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiUserCarYearTextView' field.
        //////////////////////////////////////////////////////
        target.taxiUserCarYearTextView = (TextView) finder.findRequiredView(source, R.id.taxiUserCarYearTextView, "field 'taxiUserCarYearTextView'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiUserRanktTextView' field.
        //////////////////////////////////////////////////////
        target.taxiUserRanktTextView = (TextView) finder.findRequiredView(source, R.id.taxiUserRankTextView, "field 'taxiUserRanktTextView'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiUserRatingBar' field.
        //////////////////////////////////////////////////////
        target.taxiUserRatingBar = (SizeableRatingBar) finder.findRequiredView(source, R.id.taxiUserRatingBar, "field 'taxiUserRatingBar'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiToFavoritesButton' field.
        //////////////////////////////////////////////////////
        target.taxiToFavoritesButton = (LinearLayout) finder.findRequiredView(source, R.id.userTaxiToFavoritesButton, "field 'taxiToFavoritesButton'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiToDenyButton' field.
        //////////////////////////////////////////////////////
        target.taxiToDenyButton = (LinearLayout) finder.findRequiredView(source, R.id.userTaxiToDenyButton, "field 'taxiToDenyButton'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'closeButton' field.
        //////////////////////////////////////////////////////
        target.closeButton = (LinearLayout) finder.findRequiredView(source, R.id.userCloseButton, "field 'closeButton'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'userTaxiDenyButtonTextView' field.
        //////////////////////////////////////////////////////
        target.userTaxiDenyButtonTextView = (TextView) finder.findRequiredView(source, R.id.userTaxiDenyButtonTextView, "field 'userTaxiDenyButtonTextView'");

        //////////////////////////////////////////////////////
        // Field and method injection for 'userTaxiFavoriteButtonTextView' field.
        //////////////////////////////////////////////////////
        target.userTaxiFavoriteButtonTextView = (TextView) finder.findRequiredView(source, R.id.userTaxiFavoriteButtonTextView, "field 'userTaxiFavoriteButtonTextView'");
    }

    /**
     * Resets all references within {@code TaxiProfileActivity} which were previously injected.
     * @param target The activity which contains the injected fields.
     */
    public static void reset(TaxiProfileActivity target)
    {

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiProfileImageView' field.
        //////////////////////////////////////////////////////
        target.taxiProfileImageView = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiCarImageView' field.
        //////////////////////////////////////////////////////
        target.taxiCarImageView = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiuserNameTextView' field.
        //////////////////////////////////////////////////////
        target.taxiuserNameTextView = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiuserEmailTextView' field.
        //////////////////////////////////////////////////////
        target.taxiuserEmailTextView = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiCarTextView' field.
        //////////////////////////////////////////////////////
        target.taxiCarTextView = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiCarLpnTextView' field.
        //////////////////////////////////////////////////////
        target.taxiCarLpnTextView = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiUserCarYearTextView' field.
        //////////////////////////////////////////////////////
        target.taxiUserCarYearTextView = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiUserRanktTextView' field.
        //////////////////////////////////////////////////////
        target.taxiUserRanktTextView = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiUserRatingBar' field.
        //////////////////////////////////////////////////////
        target.taxiUserRatingBar = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiToFavoritesButton' field.
        //////////////////////////////////////////////////////
        target.taxiToFavoritesButton = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiToDenyButton' field.
        //////////////////////////////////////////////////////
        target.taxiToDenyButton = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'closeButton' field.
        //////////////////////////////////////////////////////
        target.closeButton = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'userTaxiDenyButtonTextView' field.
        //////////////////////////////////////////////////////
        target.userTaxiDenyButtonTextView = null;

        //////////////////////////////////////////////////////
        // Field and method reset for 'userTaxiFavoriteButtonTextView' field.
        //////////////////////////////////////////////////////
        target.userTaxiFavoriteButtonTextView = null;
    }
}
