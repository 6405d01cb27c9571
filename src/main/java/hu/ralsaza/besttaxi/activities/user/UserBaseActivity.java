/*
 * Base for the user-side screens: it places each screen's layout in a left-side slide-out
 * MenuDrawer with five navigation buttons, and switches between a progress view and a content view
 * that the layout must provide. setContentView routes the layout into the drawer, and
 * ensureContent then looks up progress_container and content_container; the screen starts in the
 * loading state and setContentShown(true, ...) reveals the content. A menu tap records the target
 * class and waits 250 ms. It then either finishes back to UserMainActivity_ or starts the target,
 * finishing the current screen unless that screen is the main one. Back closes an open drawer
 * before leaving, and finish plays a slide-right exit animation.
 */
package hu.ralsaza.besttaxi.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class UserBaseActivity extends BaseActivity implements View.OnClickListener {

    // ---------------------------- Menu stuff
    protected MenuDrawer mMenuDrawer;
    /**
     * Inflated with no parent and then handed to the drawer as its menu view.
     */
    View menuView;
    // Menu items and buttons
    Button orderMenuButton, favoriteAddressMenuButton, favoriteTaxiMenuButton, lastOrdersMenuButton, profileMenuButton;
    // END Menu items and buttons
    private Class selectedActivityClass = null;
    /**
     * Holds the runtime subclass, for example FavoriteTaxiActivity, so that a menu pick for the
     * screen already open only closes the drawer.
     */
    private Class currentActivityClass = null;
    // ---------------------------- END Menu stuff

    // ----------------------------- Loading element
    private View mContentContainer;
    /**
     * Both containers are looked up lazily by ensureContent and are non-null after it returns.
     */
    private View mProgressContainer;
    private View mContentView;
    private View mEmptyView;
    private boolean mIsContentEmpty;
    /**
     * Tracks which of the two containers is visible, so setContentShown can skip a switch to the
     * state already shown.
     */
    private boolean mContentShown;

    // ----------------------------- END Loading element

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creating Menu
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT);
        // Bezel mode lets the drawer be dragged open from the screen edge.
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        mMenuDrawer.setSlideDrawable(R.drawable.btlogo);
        mMenuDrawer.setMenuSize(300);
        mMenuDrawer.setHorizontalFadingEdgeEnabled(false);
        mMenuDrawer.setVerticalFadingEdgeEnabled(false);
        mMenuDrawer.setDropShadowEnabled(false);

        // inflate the menu layout and bind the listeners
        menuView = LayoutInflater.from(this).inflate(
                R.layout.slide_menu_layout, null);

        // Order
        orderMenuButton = (Button) menuView.findViewById(R.id.menuOrder);
        orderMenuButton.setOnClickListener(this);

        // Favorite address
        favoriteAddressMenuButton = (Button) menuView.findViewById(R.id.menuFavoriteAddressButton);
        favoriteAddressMenuButton.setOnClickListener(this);

        // Favorite taxi
        favoriteTaxiMenuButton = (Button) menuView.findViewById(R.id.menuFavoritesTaxiButton);
        favoriteTaxiMenuButton.setOnClickListener(this);

        // Last orders
        lastOrdersMenuButton = (Button) menuView.findViewById(R.id.menuPastRouteButton);
        lastOrdersMenuButton.setOnClickListener(this);

        // Profile
        profileMenuButton = (Button) menuView.findViewById(R.id.menuProfile);
        profileMenuButton.setOnClickListener(this);

        mMenuDrawer.setMenuView(menuView);
        // Enable the up icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set last in onCreate; onClick compares against it, so menu taps rely on onCreate having
        // completed.
        currentActivityClass = this.getClass();
    }

    /**
     * Puts the default top icon back on all five menu buttons, with no left, right or bottom
     * drawable.
     */
    protected void resetMenuButtons() {
        orderMenuButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.rendel_ember), null, null);
        favoriteAddressMenuButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.favorite_address), null, null);
        favoriteTaxiMenuButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.favorite_taxi), null, null);
        lastOrdersMenuButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                .getDrawable(R.drawable.korabbi_utjaim), null, null);
        profileMenuButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.beallitasok), null, null);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The layout has to go into the drawer's content area for ensureContent to find its
        // containers, so subclasses must call this after super.onCreate has created mMenuDrawer.
        mMenuDrawer.setContentView(layoutResId);
        ensureContent();
    }

    /**
     * Left empty, so requests disable nothing on these screens unless a subclass overrides this.
     */
    @Override
    public void disableAllLayoutElement() {

    }

    @Override
    public void enableAllLayoutElement() {

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit slides right, the reverse of the slide-in used when
        // a screen is opened from the menu.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // -------------------MENU stuff

    @Override
    public void onBackPressed() {
        final int drawerState = mMenuDrawer.getDrawerState();
        // The opening state is included, so pressing back while the drawer is still animating open
        // also closes it.
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            mMenuDrawer.closeMenu();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Views without a positive id, such as those with no id at all, are ignored, as is any tap
        // that OnClickHelper.occupy() rejects.
        if (OnClickHelper.occupy() && view.getId() > 0) {
            // The buttons sit on the open drawer, so this toggle closes it with an animation.
            mMenuDrawer.toggleMenu(true);

            // An id outside these five cases leaves selectedActivityClass at its previous value.
            switch (view.getId()) {
                case R.id.menuOrder:
                    selectedActivityClass = UserMainActivity_.class;
                    break;
                case R.id.menuFavoriteAddressButton:
                    selectedActivityClass = FavoriteAddressActivity.class;
                    break;
                case R.id.menuFavoritesTaxiButton:
                    selectedActivityClass = FavoriteTaxiActivity.class;
                    break;
                case R.id.menuPastRouteButton:
                    selectedActivityClass = PastOrderActivity_.class;
                    break;
                case R.id.menuProfile:
                    selectedActivityClass = ProfileActivity.class;
                    break;
            }

            if (!currentActivityClass.equals(selectedActivityClass)) {
                // The 250 ms delay lets the drawer close before the screen changes; the Handler
                // posts to the thread that created it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The main screen is reached by finishing this one, which returns to the
                        // activity beneath it, rather than by starting a new instance.
                        if (selectedActivityClass.equals(UserMainActivity_.class)) {
                            finish();
                        } else {
                            Intent intent = new Intent(UserBaseActivity.this,
                                    selectedActivityClass);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                            // The main screen stays beneath a screen opened from it, while a pick
                            // made from any other screen replaces that screen, so screens do not
                            // pile up.
                            if (!currentActivityClass.equals(UserMainActivity_.class)) {
                                finish();
                            }
                        }

                    }
                }, 250);
            }
        }
    }

    // ------------------END Menu stuff

    private void ensureContent() {
        // The lookup runs only until both containers have been found, so repeated calls from
        // setContentShown cost nothing.
        if (mContentContainer == null || mProgressContainer == null) {
            View root = mMenuDrawer.getContentContainer();
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }

            mProgressContainer = root.findViewById(R.id.progress_container);
            if (mProgressContainer == null) {
                throw new RuntimeException(
                        "Your content must have a ViewGroup whose id attribute is " +
                                "'R.id.progress_container'");
            }

            mContentContainer = root.findViewById(R.id.content_container);
            if (mContentContainer == null) {
                throw new RuntimeException(
                        "Your content must have a ViewGroup whose id attribute is " +
                                "'R.id.content_container'");
            }

            // The empty view is optional and starts hidden.
            mEmptyView = root.findViewById(android.R.id.empty);
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            // Set to true first so that the following setContentShown(false, false) is not skipped
            // by its equality check, and the screen therefore starts with the progress view
            // visible.
            mContentShown = true;

            if (mContentView == null) {
                setContentShown(false, false);
            }
        }
    }

    public void setContentShown(boolean shown, boolean animate) {
        ensureContent();
        // Returns without changes if the requested state is already shown, so animations are not
        // restarted.
        if (mContentShown == shown) {
            return;
        }
        mContentShown = shown;
        if (shown) {
            if (animate) {
                // Cross-fades the two containers, the progress view fading out while the content
                // fades in.
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
            } else {
                // Stops any fade still running so that the visibility change below takes effect at
                // once.
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject result) {
        super.onRequestFinished(requestType, result);
    }
}
