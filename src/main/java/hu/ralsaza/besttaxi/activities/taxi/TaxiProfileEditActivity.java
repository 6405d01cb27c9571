/*
 * A profile editor made of three pages (profile, car and permit) held in a ViewPager and mirrored
 * by three action bar tabs. Selecting a tab moves the pager. Moving the pager selects the matching
 * tab and calls onResume on that page's fragment, which keeps the two in step. The page shown when
 * finish runs is stored in shared preferences under ViewPagerPageHelp and restored in the next
 * onCreate. Server answers are forwarded to the fragment of the selected page, and a logout answer
 * also stops GPS tracking and reports the end of work.
 */
package hu.ralsaza.besttaxi.activities.taxi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.fragments.taxi.TaxiCarFragment;
import hu.ralsaza.besttaxi.fragments.taxi.TaxiPermitFragment;
import hu.ralsaza.besttaxi.fragments.taxi.TaxiProfileFragment;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.services.beans.NavigationController;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import java.util.List;

public class TaxiProfileEditActivity extends TaxiBaseActivity{


	// Internal fields
	public static final int PAGE_COUNT = 3;
	public static final int FIRST_PAGE = 0;
	public static final int SECOND_PAGE = 1;
	public static final int THRID_PAGE = 2;
	public static final String ViewPagerPageHelp = "taxiProfEditViewHelp";

	ViewPager taxiProfileViewPager;

	// ActionBar
	ActionBar actionBar;
	ViewPagerAdater viewPagerAdapter;
	ActionBar.Tab taxiProfileTab;
	ActionBar.Tab taxiCarTab;
	ActionBar.Tab taxiPermitTab;
	NavigationController navigationController;
	ViewPager.SimpleOnPageChangeListener viewPageListener;
    
	// Fragments refences
	TaxiProfileFragment taxiProfileFragment;
    TaxiCarFragment taxiCarFragment;
    TaxiPermitFragment taxiPermitFragment;

	FragmentManager fragmentManager;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The soft keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_taxi_profile_edit);
        ButterKnife.inject(this);
		actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        fragmentManager = getSupportFragmentManager();
        // When the back stack empties, this listener closes the activity; otherwise it resumes the
        // top entry's fragment.
        fragmentManager.addOnBackStackChangedListener(getBackStackChangedListener());
        context = getApplicationContext();

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				
			};
			
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				taxiProfileViewPager.setCurrentItem(tab.getPosition());
			}
			
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                
				
			}
		};
		
		viewPageListener = new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				Fragment fragment = viewPagerAdapter.getItem(position);
				if( fragment != null ) fragment.onResume();
				actionBar.setSelectedNavigationItem(position);
			}
		};
		
		// Tabs are added in pager order, so tab positions 0 to 2 match page positions FIRST_PAGE
		// to THRID_PAGE.
		taxiProfileTab = actionBar.newTab().setText(getString(R.string.taxi_profile)).setTabListener(tabListener);
		actionBar.addTab(taxiProfileTab);
		
		taxiCarTab = actionBar.newTab().setText(getString(R.string.taxi_car)).setTabListener(tabListener);
        actionBar.addTab(taxiCarTab);
		
		taxiPermitTab = actionBar.newTab().setText(getString(R.string.taxi_permit)).setTabListener(tabListener);
        actionBar.addTab(taxiPermitTab);
        
		viewPagerAdapter = new ViewPagerAdater(fragmentManager, taxiProfileViewPager);
        taxiProfileViewPager.setAdapter(viewPagerAdapter);
        // Opens at the page kept under ViewPagerPageHelp (the last one shown, or the one Settings set)
        actionBar.setSelectedNavigationItem(SharedPreferencesHelper.getSharedPreferencesHelperInstance(context).getInt(ViewPagerPageHelp, FIRST_PAGE));
        // Attached after the start page is chosen, so that initial tab selection moves the pager
        // without running onPageSelected.
        taxiProfileViewPager.setOnPageChangeListener(viewPageListener);
        // A limit of 3 with only three pages keeps every page's fragment alive while switching.
        taxiProfileViewPager.setOffscreenPageLimit(PAGE_COUNT);

	}

	void afterInject(){
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override public void finish(){
		super.finish();
		// Stores the current page after closing, so the next launch opens on it. This also runs
		// when the back-stack listener finishes the activity.
		SharedPreferencesHelper.getSharedPreferencesHelperInstance(context).setInt(ViewPagerPageHelp, taxiProfileViewPager.getCurrentItem());
	}

	private class ViewPagerAdater extends FragmentPagerAdapter {

		final int PAGE_COUNT = 3;
		
		public ViewPagerAdater(FragmentManager fm, ViewPager view){
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
            // Every page's fragment comes from navigationController, chosen by position.
            return navigationController.getTaxiProfileFragment(position, TaxiProfileEditActivity.this);
        }

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void stopServicePolling(){
		// Stops tracking first, then records that the taxi is no longer working, then tells the
		// server.
		if( getTaxiTrackerService() != null ){
			getTaxiTrackerService().stopTaxiGpsTracking();
			SharedPreferencesHelper.setTaxiWorkStatus(false, context);
			getTaxiEndWorkRequest();
		}
	}

	// Sends the taxi end-work request to the server
	public void getTaxiEndWorkRequest(){
		BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getTaxiEndWorkRequest(), context, BestTaxiRequestType.TAXIENDWORK);
	}

	@Override
	public void onRequestFinished(BestTaxiRequestType requestType, JsonObject response) {
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		BestTaxiRequestActivityListener fragment = (BestTaxiRequestActivityListener) fragmentManager.findFragmentByTag("android:switcher:" + R.id.taxiProfileViewPager + ":"+actionBar.getSelectedNavigationIndex());
		// The selected tab index picks the page. That page's fragment must implement
		// BestTaxiRequestActivityListener, or the cast throws.
		BestTaxiRequestActivityListener requestActivityListener = (BestTaxiRequestActivityListener) viewPagerAdapter.getItem(actionBar.getSelectedNavigationIndex());
		if( requestActivityListener != null ){
			requestActivityListener.onRequestFinished(requestType, response);
		}
		// A logout while the tracker service is bound also ends tracking and work.
		if( BestTaxiRequestType.LOGOUT.equals(requestType) && getTaxiTrackerService() != null ) stopServicePolling();
		
		super.onRequestFinished(requestType, response);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private FragmentManager.OnBackStackChangedListener getBackStackChangedListener(){
		return new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				FragmentManager fragmentManager = getSupportFragmentManager();
				
				if( fragmentManager != null ){
					int fragmentCount = fragmentManager.getBackStackEntryCount();
					
					// With no back-stack entries left, the activity finishes instead of resuming a
					// fragment.
					if( fragmentCount == 0 ){
						finish();
						return;
					}
					
					List<Fragment> fragments = fragmentManager.getFragments();
					// Resumes the fragment of the top back-stack entry after a back-stack change. The
					// pager's PAGE_COUNT pages come first in getFragments(), so it is at index
					// PAGE_COUNT+count-1.
					Fragment fragment = fragments.get(PAGE_COUNT+fragmentCount-1);
					fragment.onResume();
					
				}
			}
		};
	}
}
