package hu.ralsaza.besttaxi.services.beans;

import android.support.v4.app.Fragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiProfileEditActivity;
import hu.ralsaza.besttaxi.fragments.taxi.TaxiCarFragment_;
import hu.ralsaza.besttaxi.fragments.taxi.TaxiPermitFragment_;
import hu.ralsaza.besttaxi.fragments.taxi.TaxiProfileFragment_;

import org.androidannotations.annotations.EBean;

/**
 * Gives the pages of TaxiProfileEditActivity. Each activity has its own instance (see
 * NavigationController_).
 */
@EBean
public class NavigationController {

    private final Fragment[] taxiProfileFragments = new Fragment[TaxiProfileEditActivity.PAGE_COUNT];

    /**
     * Page 0 is the profile, 1 the car, 2 the permit. Every call for a page returns the same
     * fragment: the one the pager attached (also after the activity was re-created), else the one
     * built by an earlier call.
     */
    public Fragment getTaxiProfileFragment(int position, TaxiProfileEditActivity activity) {
        Fragment attached = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.taxiProfileViewPager + ":" + position);
        if (attached != null) {
            return attached;
        }
        if (taxiProfileFragments[position] == null) {
            switch (position) {
                case TaxiProfileEditActivity.FIRST_PAGE:
                    taxiProfileFragments[position] = TaxiProfileFragment_.builder().build();
                    break;
                case TaxiProfileEditActivity.SECOND_PAGE:
                    taxiProfileFragments[position] = TaxiCarFragment_.builder().build();
                    break;
                case TaxiProfileEditActivity.THRID_PAGE:
                    taxiProfileFragments[position] = TaxiPermitFragment_.builder().build();
                    break;
            }
        }
        return taxiProfileFragments[position];
    }
}
