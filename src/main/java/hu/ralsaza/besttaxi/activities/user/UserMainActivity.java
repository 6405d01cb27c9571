/*
 * Runs the user's main screen as a two-page ViewPager: page 0 is the order map
 * (UserOrderFragment_) and page 1 is the route list (UserRouteFragment_), with a side menu drawer
 * and an overflow popup. Every page switch inflates a new custom action bar for that page, and the
 * action bar button fields always point at the bar currently shown. Requests go out through
 * BestTaxiRequestHandlerUtil. Their responses come back to onRequestFinished, which either updates
 * the route badge, shows the taxi count, or passes the response on to the fragment of the current
 * page. After startUserPoll, a Handler polls taxi positions every REFRESH_INTERVAL milliseconds
 * until endUserPoll runs from onPause, onStop or finish.
 */
package hu.ralsaza.besttaxi.activities.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.progressfragment.SherlockProgressFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.readystatesoftware.viewbadger.BadgeView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.registation.UserRegistrationActivity;
import hu.ralsaza.besttaxi.adapters.DropDownMenuAdapter;
import hu.ralsaza.besttaxi.fragments.user.UserOrderFragment;
import hu.ralsaza.besttaxi.fragments.user.UserOrderFragment_;
import hu.ralsaza.besttaxi.fragments.user.UserRouteFragment_;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.JsonHelper;

import java.lang.reflect.Field;

import net.simonvt.menudrawer.MenuDrawer;

public class UserMainActivity extends UserBaseActivity implements ISimpleDialogListener, BestTaxiRequestActivityListener {

    //position of the user map fragment
    public static int USER_MAP_FRAGMENT_POS = 0;
    //position of the user route fragment
    public static int USER_ROUTE_FRAGMENT_POS = 1;


    /**
     * Delay in milliseconds between polls. The poll loop repeats every 15 seconds, and each
     * getAllRouteOrders call moves the next poll to 15 seconds after that call.
     */
    private static int REFRESH_INTERVAL = 15000;


    boolean FIRST_START = true;

    /**
     * ButterKnife.inject fills this in onCreate, so it stays null until then. The two position
     * constants must match the cases in the adapter's getItem: 0 is the order map and 1 is the
     * route list.
     */
    public ViewPager userMainViewPager;

    /**
     * Last page index and pixel offset reported by onPageScrolled. isViewDraggable reads them to
     * tell whether the pager is fully at rest on the map page.
     */
    private int mPagerPosition;
    private int mPagerOffsetPixels;
    /**
     * Null until setUserPosition is called. A tap on the action bar title sends this value with
     * the taxi count request.
     */
    private LatLng userPosition;

    /**
     * Application context taken in onCreate. It is passed to every request factory lookup and
     * every request execution.
     */
    Context context;
    FragmentManager fragmentManager;
    Menu mMenu;
    /**
     * These three action bar views are reassigned each time setupOrderActionBar or
     * setupRouteActionBar inflates a new bar. Views from a replaced bar are no longer referenced
     * here.
     */
    Button leftActionBarButton;
    ImageButton rightActionBarButton;
    ImageButton menuOverFlowButton;
    /**
     * Built once in onCreate. Its item clicks look items up in mMenu, so onCreateOptionsMenu must
     * have run before a popup item is tapped.
     */
    PopupWindow mMenuPopUpWindow;
    TextView actionBarTitle;
    /**
     * Attached to the right action bar button. When the order bar is rebuilt or a new rankable
     * count arrives, the old badge is hidden and a new one replaces it.
     */
    BadgeView mBadgeView;
    ImageView rightArrowActionBarImageView;

    /**
     * Set when the overflow button opens the popup. Cleared by the menu key and by a back press.
     * The menu key reads it to choose between opening and dismissing the popup.
     */
    private boolean isMapPopUpMenuShowing = false;

    // boolean to indicate if the back button pressed twice to exit
    boolean doubleBackToExitPressedOnce = false;

    /**
     * True from startUserPoll until endUserPoll. onPause checks it through isUserPolling.
     */
    private boolean isUserPolling = false;

    /**
     * Badge text, kept so that a rebuilt order bar shows the last known count. It is "-" when no
     * rankable route exists; otherwise it is the count as text.
     */
    private String badgeRankableCount = "-";

    //handler for route refresh messages
    private UserRoutePollHandler mRefreshHandler;

    /**
     * The layout must be set before ButterKnife.inject can find the pager in it. The pager must be
     * injected before the drawer listener and the adapter setup below use it. The popup is built
     * after the first order bar; this works because the overflow listener reads mMenuPopUpWindow
     * only when the button is clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_user_main);

        //enable back button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //init the injectvie views
        ButterKnife.inject(this);

        setupOrderActionBar();
        context = getApplicationContext();
        // The pager adapter and the back stack listener share this manager. The listener finishes
        // the activity once the back stack becomes empty.
        fragmentManager = getSupportFragmentManager();
        //add listener for the backstack
        fragmentManager.addOnBackStackChangedListener(getBackStackChangedListener());


        //////Create the adapter with the fragment manager
        final ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager);

        //we create a custom offset change listener to be able to access the absolute position
        final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            // position is the leftmost page currently visible, and positionOffsetPixels is how far
            // the next page has slid in. Both are 0 only when the map page is fully at rest.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPagerPosition = position;
                mPagerOffsetPixels = positionOffsetPixels;
            }

            //set up the action bar according to the current pagers position
            @Override
            public void onPageSelected(int position) {
                // Each page switch rebuilds the action bar for the new page and refreshes its
                // data. The route page reloads all route orders; the map page requests fresh taxi
                // positions. The settings and logout items are hidden in both cases.
                if (position == USER_ROUTE_FRAGMENT_POS) {
                    setupRouteActionBar();
                    hideMenuItems();
                    getAllRouteOrders();
                }
                if (position == USER_MAP_FRAGMENT_POS) {
                    //get taxi positions
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getTaxiPollRequest(), context, BestTaxiRequestType.SERVICEROUTEUPDATE);
                    setupOrderActionBar();
                    hideMenuItems();
                }
                super.onPageSelected(position);
            }
        };

        // A true result lets the pager keep the drag, and false leaves it to the drawer. Example:
        // on the map page at rest (position 0, offset 0), a rightward drag with dx = 30 returns
        // false, so the drawer can open. A leftward drag with dx = -30 returns true, so the pager
        // moves toward the route page. Once the pager is partly scrolled, every drag stays with
        // the pager. Views other than the pager, and the route page, always return false.
        mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
            @Override
            public boolean isViewDraggable(View v, int dx, int x, int y) {
                return v == userMainViewPager &&
                        userMainViewPager.getCurrentItem() == USER_MAP_FRAGMENT_POS &&
                        (mPagerPosition != 0 || mPagerOffsetPixels != 0 || dx < 0);
            }
        });

        userMainViewPager.setAdapter(adapter);
        userMainViewPager.requestTransparentRegion(userMainViewPager);
        userMainViewPager.setOnPageChangeListener(pageChangeListener);
        userMainViewPager.setCurrentItem(USER_MAP_FRAGMENT_POS);

        mMenuPopUpWindow = getOrderPopUpWindow();

        setContentShown(true, false);

        resetMenuButtons();
        orderMenuButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.rendel_ember_white), null, null);

    }

    /**
     * Reloads the route orders whenever the screen comes back to the foreground. If a poll is
     * pending, this also pushes it back by REFRESH_INTERVAL.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (userMainViewPager.getCurrentItem() == USER_MAP_FRAGMENT_POS) {
            getAllRouteOrders();
        }
        getAllRouteOrders();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // on the map page the menu key toggles the overflow popup menu
        if (userMainViewPager.getCurrentItem() == USER_MAP_FRAGMENT_POS) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    // Opening goes through performClick, so the overflow listener both sets the
                    // flag and shows the popup. Returning true keeps the menu key from reaching
                    // the default handling.
                    if (!isMapPopUpMenuShowing) {
                        menuOverFlowButton.performClick();
                    } else {
                        mMenuPopUpWindow.dismiss();
                        isMapPopUpMenuShowing = false;
                    }

                    return true;
            }
        }

        // Other keys, and the menu key on the route page, get the default handling.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Polling stops whenever the screen leaves the foreground. onResume does not restart it;
     * startUserPoll has to be called again.
     */
    @Override
    protected void onPause() {
        if (isUserPolling()) endUserPoll();
        super.onPause();
    }

    /**
     * When onPause has already stopped the poll, the handler is null here, so this call only
     * clears the flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        endUserPoll();
    }

    @Override
    public void enableAllLayoutElement() {

    }

    @Override
    public void disableAllLayoutElement() {

    }

    /**
     * Both items are hidden on every page switch. They are shown again only when the home button
     * leaves the route page.
     */
    public void showMenuItems() {
        showLogOutMenuItem();
        showSettingsMenuItem();
    }

    public void hideMenuItems() {
        hideLogOutMenuItem();
        hideSettingsMenuItem();
    }

    /**
     * Inflates the same layout as the order bar but keeps only the left button, which leads back
     * to the map. A tap on it closes an open drawer, requests the rankable route count for the
     * badge, requests fresh taxi positions, switches to the map page and rebuilds the order bar.
     */
    private void setupRouteActionBar() {
        ActionBar mActionBar = getSherlock().getActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        //inflate the custom layout in compatible with the old and new devices
        View mCustomActionBar = LayoutInflater.from(this).inflate(R.layout.order_action_bar, null);
        //initialise the views in the custom action bar
        leftActionBarButton = (Button) mCustomActionBar.findViewById(R.id.item1_button);
        rightActionBarButton = (ImageButton) mCustomActionBar.findViewById(R.id.item2);
        menuOverFlowButton = (ImageButton) mCustomActionBar.findViewById(R.id.menu_overflow);

        View.OnClickListener routeLeftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (OnClickHelper.occupy(100)) {

                    if (mMenuDrawer.isShown())
                        mMenuDrawer.closeMenu(true);

                    getAllRankable();
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getTaxiPollRequest(), context, BestTaxiRequestType.SERVICEROUTEUPDATE);
                    userMainViewPager.setCurrentItem(USER_MAP_FRAGMENT_POS);
                    setupOrderActionBar();

                }
            }
        };

        leftActionBarButton.setOnClickListener(routeLeftClickListener);
        // INVISIBLE rather than GONE keeps the space of the hidden buttons in the inflated layout.
        rightActionBarButton.setVisibility(View.INVISIBLE);
        menuOverFlowButton.setVisibility(View.INVISIBLE);

        //put the inflated layout view to the custom action bar
        mActionBar.setCustomView(mCustomActionBar);

    }

    /**
     * Builds the map page's bar. The left button toggles the drawer, the right button moves to the
     * route page and loads its orders, and the overflow button shows the settings and logout
     * popup. A new view is inflated on every call, so the listeners and the badge must be attached
     * again each time.
     */
    private void setupOrderActionBar() {
        ActionBar mActionBar = getSherlock().getActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        //inflate the custom layout in compatible with the old and new devices
        //various ways to do this
        View mCustomActionBar = LayoutInflater.from(this).inflate(R.layout.order_action_bar, null);
        //initialise the views in the custom action bar
        leftActionBarButton = (Button) mCustomActionBar.findViewById(R.id.item1_button);
        rightActionBarButton = (ImageButton) mCustomActionBar.findViewById(R.id.item2);
        menuOverFlowButton = (ImageButton) mCustomActionBar.findViewById(R.id.menu_overflow);

        menuOverFlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMapPopUpMenuShowing = true;
                // Shows the popup below the overflow button, shifted 5 pixels to the left.
                mMenuPopUpWindow.showAsDropDown(v, -5, 0);
            }
        });

        //set click listeners for the customized action bar
        leftActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy(100)) {

                    mMenuDrawer.toggleMenu(true);
                }
            }
        });

        rightActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    if (mMenuDrawer.isShown())
                        mMenuDrawer.closeMenu(true);

                    userMainViewPager.setCurrentItem(USER_ROUTE_FRAGMENT_POS);
                    setupRouteActionBar();
                    hideMenuItems();
                    getAllRouteOrders();
                }
            }
        });

        //destroy previous badge view if any
        if (mBadgeView != null) mBadgeView.hide();
        //we add a badge to a button
        mBadgeView = new BadgeView(this, rightActionBarButton);
        mBadgeView.setBadgeBackgroundColor(Color.parseColor("#FFAD12"));
        mBadgeView.setTextColor(Color.BLACK);
        mBadgeView.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
        // The badge starts from the stored text, so a rebuilt bar still shows the last rankable
        // count.
        mBadgeView.setText(badgeRankableCount);
        mBadgeView.show();

        //put the inflated layout view to the custom action bar
        mActionBar.setCustomView(mCustomActionBar);

    }


    /**
     * Builds the overflow popup: a list with settings at position 0 and logout at position 1. A
     * tap finds the matching item in mMenu, dismisses the popup and passes the item to
     * onOptionsItemSelected, as if it had been chosen in the action bar.
     */
    private PopupWindow getOrderPopUpWindow() {

        PopupWindow mPopUpWindow = new PopupWindow(this);

        final String[] orderPopUpMenuList = new String[]{
                getString(R.string.action_settings),
                getString(R.string.logout)
        };

        ListView orderListPopUpMenuListView = new ListView(this);

        orderListPopUpMenuListView.setAdapter(new DropDownMenuAdapter(this,
                R.layout.spinner_default, orderPopUpMenuList));

        orderListPopUpMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MenuItem menuItem = null;
                switch (position) {
                    case 0:
                        menuItem = mMenu.findItem(R.id.action_settings);
                        break;
                    case 1:
                        menuItem = mMenu.findItem(R.id.action_logout);
                        break;
                }
                //dismiss the menu and execute the action from action bar
                mMenuPopUpWindow.dismiss();
                onOptionsItemSelected(menuItem);
            }
        });

        mPopUpWindow.setFocusable(true);
        //set the height and width
        mPopUpWindow.setWidth(450);
        // Width is fixed at 450 pixels; height follows the content of the list.
        mPopUpWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopUpWindow.setContentView(orderListPopUpMenuListView);

        return mPopUpWindow;
    }


    /**
     * On the map page a back press first closes an open or opening drawer. Otherwise it collapses
     * an anchored or expanded sliding panel of the order fragment. Only when neither applies does
     * it run the double-press exit.
     */
    @Override
    public void onBackPressed() {
        isMapPopUpMenuShowing = false;
        if (userMainViewPager.getCurrentItem() == USER_MAP_FRAGMENT_POS) {
            final int drawerState = mMenuDrawer.getDrawerState();
            // close the menu drawer when it is open or opening
            if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
                return;
            }

            // FragmentPagerAdapter tags each page fragment as "android:switcher:" + pager id + ":"
            // + position, so this finds the fragment of the current page.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.userMainViewPager + ":" + userMainViewPager.getCurrentItem());

            if (fragment instanceof UserOrderFragment) {
                if (((UserOrderFragment) fragment).slideUpLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED
                        || ((UserOrderFragment) fragment).slideUpLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    ((UserOrderFragment) fragment).slideUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    return;
                }
            }

            // The first press arms the flag for 2000 ms and shows a hint. A second press within
            // that window opens the home screen and finishes this activity. Example: presses 1.5 s
            // apart exit; presses 3 s apart only show the hint again.
            if (doubleBackToExitPressedOnce) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.backButtonTwiceText, Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            // On the route page (position 1), back steps to the map page (position 0).
            userMainViewPager.setCurrentItem(userMainViewPager.getCurrentItem() - 1);
        }
    }

    /**
     * menu item click listener
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        // On the map page the home button toggles the drawer. On the route page it restores the
        // settings and logout items, then steps back one page. Every other item, including the
        // items the overflow popup passes in, goes to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                if (userMainViewPager.getCurrentItem() == USER_MAP_FRAGMENT_POS) {
                    mMenuDrawer.toggleMenu();
                } else {
                    if (userMainViewPager.getCurrentItem() == USER_ROUTE_FRAGMENT_POS) {
                        showMenuItems();
                    }
                    userMainViewPager.setCurrentItem(userMainViewPager.getCurrentItem() - 1);
                }
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Stored so the overflow popup can look up the settings and logout items. Both stay hidden
        // in the bar and are reached through the popup.
        mMenu = menu;

        hideLogOutMenuItem();
        hideSettingsMenuItem();

        // A tap on the title asks how many taxis are near userPosition. The answer is shown by the
        // TAXICOUNT branch of onRequestFinished.
        actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getTaxiCountForUserRequest(userPosition), context, BestTaxiRequestType.TAXICOUNT);
            }
        });

        return true;
    }

    /**
     * Only the dialog with request code DEMO_DIALOG reacts here: it opens user registration and
     * closes this screen.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (DEMO_DIALOG == requestCode){
            startActivity(new Intent(this, UserRegistrationActivity.class));
            finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Creates the two page fragments on demand. The superclass tags each one by pager id and
     * position, and the tag lookups in this activity depend on that tag.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the number of cases in getItem.
         */
        private final int PAGE_COUNT = 2;


        //Constructor to the class
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * Reads the fragment's private saved-state Bundle through reflection and sets Fragment's
         * class loader on it. Classes stored in that state are then loaded with this loader when
         * the bundle is read. Any reflection failure is only logged, and the fragment is still
         * returned.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            Object obj = super.instantiateItem(container, position);
            try {
                Field f = Fragment.class.getDeclaredField("mSavedFragmentState");
                f.setAccessible(true);
                Bundle b = (Bundle) f.get(obj);
                if (b != null) {
                    b.setClassLoader(Fragment.class.getClassLoader());

                }
            } catch (Exception e) {
                Log.w("CustomFragmentStatePagerAdapter", "Could not get mSavedFragmentState field: " + e);
            }
            return obj;
        }

        //This method return the fragment for the every position in the View Pager
        @Override
        public Fragment getItem(int position) {
            SherlockProgressFragment progressFragment = null;
            // Any position other than 0 or 1 yields null. getCount limits the pager to these two
            // positions.
            switch (position) {
                case 0:
                    progressFragment = new UserOrderFragment_();
                    break;

                case 1:
                    progressFragment = new UserRouteFragment_();
                    break;
            }
            return progressFragment;
        }

        //This method return the Number of pages in the View Pager
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * When the back stack becomes empty, the activity finishes. Otherwise onResume is called on
     * the fragment at index entryCount - 1 of the manager's fragment list. Example: with two
     * entries, that is the second fragment in the list.
     */
    private FragmentManager.OnBackStackChangedListener getBackStackChangedListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();

                if (fm != null) {
                    int entryCount = fm.getBackStackEntryCount();

                    if (entryCount == 0) {
                        finish();
                        return;
                    }

                    Fragment fragment = fm.getFragments().get(entryCount - 1);
                    fragment.onResume();
                }
            }
        };
    }

    /**
     * Uses the same tag lookup as onBackPressed. Returns null when the fragment for the current
     * page has not been created yet.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.userMainViewPager + ":" + userMainViewPager.getCurrentItem());
    }

    /**
     * Maps the count to the badge text. Example: 3 gives "3", while 0 or -2 gives "-". The badge
     * sits on the route button, which only the order bar shows, so it is shown only on the map
     * page.
     */
    public void setUpBadgeView(int routeRankCount) {
        if (mBadgeView != null) mBadgeView.hide();
        //we add a badge to a button
        mBadgeView = new BadgeView(this, rightActionBarButton);

        if (routeRankCount <= 0) {
            badgeRankableCount = "-";
        } else {
            badgeRankableCount = Integer.toString(routeRankCount);
        }

        mBadgeView.setBadgeBackgroundColor(Color.parseColor("#FFAD12"));
        mBadgeView.setTextColor(Color.BLACK);
        mBadgeView.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
        mBadgeView.setText(badgeRankableCount);

        //only show when we are on the map view fragment
        if (userMainViewPager.getCurrentItem() == USER_MAP_FRAGMENT_POS)
            mBadgeView.show();
    }

    /**
     * onRequestFinished implementation of the interface
     */
    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject responseObject) {
        // The superclass sees every response first.
        super.onRequestFinished(requestType, responseObject);

        // A rankable-routes response carries its routes in "routeList". The length of that array
        // becomes the badge count. This response is still passed to the current fragment below.
        if (BestTaxiRequestType.ROUTEALLRANKABLE.equals(requestType) && responseObject.get("routeList") != null) {
            final int routeRankCount = JsonHelper.getJsonArrayLength(responseObject, "routeList");
            // runOnUiThread runs the badge update directly when already on the UI thread, and
            // otherwise posts it there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpBadgeView(routeRankCount);
                }
            });
        }

        if (BestTaxiRequestType.TAXICOUNT.equals(requestType)) {
            if (BestTaxiRequestType.TAXICOUNT.equals(requestType)) {
                Integer taxiCount = JsonHelper.getInt(responseObject, "count");
                Integer radius = JsonHelper.getInt(responseObject, "radius");

                // Fills the two placeholders of the localized text. Example: count 4 and radius
                // 500 replace {{count}} with "4" and {{radius}} with "500".
                String text = getString(R.string.taxis_within_range).replace("{{count}}", taxiCount.toString()).replace("{{radius}}", radius.toString());
                Crouton.showText(this, text, Style.INFO);
            }
            // Taxi count responses end here and are not passed to the fragment.
            return;
        }

        // Every other response type goes to whichever page fragment is currently shown. The
        // fragment is found by the pager's tag, and nothing is passed on if that fragment does not
        // exist yet.
        BestTaxiRequestActivityListener currentFragmentListener = (BestTaxiRequestActivityListener) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.userMainViewPager + ":" + userMainViewPager.getCurrentItem());

        if (currentFragmentListener != null)
            currentFragmentListener.onRequestFinished(requestType, responseObject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startIntedeterminateProgress() {
    }

    //send the get all route orders request
    public void getAllRouteOrders() {
        // Sends the request that loads every route order. While polling is active, it also
        // restarts the 15 second timer, so the next taxi poll comes 15 seconds after this call.
        BestTaxiRequestHandlerUtil.executeRequest(
                BestTaxiRequestFactory.getRequestFactory(context).getAllRouteOrderRequest(), context, BestTaxiRequestType.ROUTEGETALL);

        if (mRefreshHandler != null)
            mRefreshHandler.sleep(REFRESH_INTERVAL);
    }

    /**
     * Starts the loop: getRouteOrders sends a poll and queues a message. The handler answers that
     * message by calling getRouteOrders again, every REFRESH_INTERVAL, until endUserPoll.
     */
    public void startUserPoll() {
        isUserPolling = true;

        //create the user polling handler
        mRefreshHandler = new UserRoutePollHandler();

        //send the first poll request
        getRouteOrders();

    }

    /**
     * The response to this request sets the route button badge in onRequestFinished.
     */
    public void getAllRankable() {
        BestTaxiRequestHandlerUtil.executeRequest(
                BestTaxiRequestFactory.getRequestFactory(context).getAllRouteOrderRankableRequest(), context, BestTaxiRequestType.ROUTEALLRANKABLE);
    }

    /**
     * Removing the pending message and dropping the handler breaks the loop. getRouteOrders and
     * getAllRouteOrders reschedule only while a handler exists.
     */
    public void endUserPoll() {
        isUserPolling = false;
        if (mRefreshHandler != null) {
            mRefreshHandler.removeMessages(0);
            mRefreshHandler = null;
        }
    }

    public boolean isUserPolling() {
        return isUserPolling;
    }


    /**
     * Created in startUserPoll, so it is bound to the looper of the thread that called it. Each
     * message with what 0 triggers one poll.
     */
    private class UserRoutePollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            getRouteOrders();
        }

        /**
         * Removing any pending message first keeps at most one poll queued per handler. Example:
         * two calls 5 s apart leave a single poll, due 15 s after the second call.
         */
        public void sleep(long delay) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
    }

    /**
     * Sends one taxi position poll. While polling is active, it queues the next poll
     * REFRESH_INTERVAL later.
     */
    private void getRouteOrders() {
        BestTaxiRequestHandlerUtil.executeRequest(
                BestTaxiRequestFactory.getRequestFactory(context).getTaxiPollRequest(), context, BestTaxiRequestType.SERVICEROUTEUPDATE);

        if (mRefreshHandler != null)
            mRefreshHandler.sleep(REFRESH_INTERVAL);

    }



    /**
     * @return the userPosition
     */
    public LatLng getUserPosition() {
        return userPosition;
    }

    /**
     * @param userPosition the userPosition to set
     */
    public void setUserPosition(LatLng userPosition) {
        this.userPosition = userPosition;
    }

    /**
     * Polling stops on every finish path, including the exit in onBackPressed and the empty back
     * stack in the listener.
     */
    @Override
    public void finish() {
        super.finish();
        endUserPoll();
    }


}
