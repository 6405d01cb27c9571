/*
 * Binds the fragment's two views: inject finds the pull-to-refresh route list and the taxi-count
 * label by id in source and stores them in the target's fields, failing with the quoted field
 * description when an id is missing; reset sets both fields back to null.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hu.ralsaza.besttaxi.R;

public class TaxiAllRouteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TaxiAllRouteFragment target, Object source) {
    target.allRouteListView = (PullToRefreshListView) finder.findRequiredView(source, R.id.taxiAllRouteListView, "field 'allRouteListView'");
    target.taxiNumber = (TextView) finder.findRequiredView(source, R.id.taxiNumber, "field 'taxiNumber'");
  }

  public static void reset(TaxiAllRouteFragment target) {
    target.allRouteListView = null;
    target.taxiNumber = null;
  }
}
