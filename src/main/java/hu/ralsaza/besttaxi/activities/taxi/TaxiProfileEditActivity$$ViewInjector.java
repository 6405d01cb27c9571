package hu.ralsaza.besttaxi.activities.taxi;

import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;

/**
 * ViewInjector for {@link TaxiProfileEditActivity} view fields.
 */
public class TaxiProfileEditActivity$$ViewInjector
{
    /**
     * Injects the view fields of {@code TaxiProfileEditActivity}.
     * @param finder The view finder use to inject views.
     * @param target The activity which contains the injection fields.
     * @param source The activity from which the view finder can extract the desired views.
     */
    public static void inject(final ButterKnife.Finder finder, final TaxiProfileEditActivity target, Object source)
    {

        //////////////////////////////////////////////////////
        // Field and method injection for 'taxiProfileViewPager' field.
        //////////////////////////////////////////////////////
        target.taxiProfileViewPager = (ViewPager) finder.findRequiredView(source, R.id.taxiProfileViewPager, "field 'taxiProfileViewPager'");
    }

    /**
     * Resets all references within {@code TaxiProfileEditActivity} which were previously injected.
     * @param target The activity which contains the injected fields.
     */
    public static void reset(TaxiProfileEditActivity target)
    {

        //////////////////////////////////////////////////////
        // Field and method reset for 'taxiProfileViewPager' field.
        //////////////////////////////////////////////////////
        target.taxiProfileViewPager = null;
    }
}
