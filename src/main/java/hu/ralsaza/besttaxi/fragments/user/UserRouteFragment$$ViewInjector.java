/*
 * Binds the userRouteListView field of a UserRouteFragment to the required view with id
 * userRouteListView, casting it to PullToRefreshListView; reset sets the field back to null.
 */
package hu.ralsaza.besttaxi.fragments.user;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hu.ralsaza.besttaxi.R;

public class UserRouteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserRouteFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userRouteListView, "field 'userRouteListView'");
    target.userRouteListView = (PullToRefreshListView) view;
  }

  public static void reset(UserRouteFragment target) {
    target.userRouteListView = null;
  }
}
