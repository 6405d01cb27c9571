/*
 * Binds the layout's required pager view into the activity's userMainViewPager field through
 * ButterKnife's finder, and sets that field back to null on reset.
 */
package hu.ralsaza.besttaxi.activities.user;

import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import hu.ralsaza.besttaxi.R;

public class UserMainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final hu.ralsaza.besttaxi.activities.user.UserMainActivity target, Object source) {
    target.userMainViewPager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.userMainViewPager, "field 'userMainViewPager'");
  }

  public static void reset(hu.ralsaza.besttaxi.activities.user.UserMainActivity target) {
    target.userMainViewPager = null;
  }
}
