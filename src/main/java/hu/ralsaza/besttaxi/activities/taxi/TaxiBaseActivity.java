package hu.ralsaza.besttaxi.activities.taxi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.pay.PayActivity;
import hu.ralsaza.besttaxi.services.TaxiTrackerService;

/**
 * Base for the driver screens: starts and binds the TaxiTrackerService, shows the poll progress in
 * the action bar and adds the driver menu (home, past orders, profile, credit purchase) to the
 * options menu.
 */
public class TaxiBaseActivity extends BaseActivity {

    // Menu item ids of the driver menu, next to BaseActivity.MENU_ITEM_FEATURE
    protected final static int MENU_ITEM_TAXI_MAIN = 624;
    protected final static int MENU_ITEM_TAXI_PAST_ORDER = 625;
    protected final static int MENU_ITEM_TAXI_PROFILE = 626;
    protected final static int MENU_ITEM_PAY = 627;

    // ---------------------------- Service stuff
    /**
     * Null until the binding is connected, so callers must check it.
     */
    private TaxiTrackerService taxiTrackerService;

    private ServiceConnection taxiTrackerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            taxiTrackerService = ((TaxiTrackerService.TrackerBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            taxiTrackerService = null;
        }
    };
    // ---------------------------- END Service stuff

    // ----------------------------- Loading element
    private View mContentContainer;
    private View mProgressContainer;
    /**
     * The layouts start with the content shown and the progress container gone.
     */
    private boolean mContentShown = true;
    // ----------------------------- END Loading element

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before the subclasses set their content view, like the indeterminate progress
        // in BaseActivity.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        // Started as well as bound: the service registers its network receiver in onStartCommand
        // and unregisters it in onDestroy, and a started service keeps tracking after the screens
        // are gone.
        Intent serviceIntent = new Intent(this, TaxiTrackerService.class);
        startService(serviceIntent);
        bindService(serviceIntent, taxiTrackerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(taxiTrackerServiceConnection);
        taxiTrackerService = null;
        super.onDestroy();
    }

    public TaxiTrackerService getTaxiTrackerService() {
        return taxiTrackerService;
    }

    /**
     * Called by the tracker service from its own thread, so the progress is set on the UI thread.
     * The value runs from 0 to 100.
     */
    public void setActionBarProgressBar(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showActionBarProgress(progress);
            }
        });
    }

    // Set the progress back to 0 and hide it
    public void resetActionBarProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSupportProgress(0);
                setSupportProgressBarVisibility(false);
            }
        });
    }

    /**
     * Must run on the UI thread. The window progress runs from 0 to Window.PROGRESS_END (10000),
     * so 100 fills the bar and hides it.
     */
    protected void showActionBarProgress(int progress) {
        setSupportProgressBarVisibility(true);
        setSupportProgress(progress * Window.PROGRESS_END / 100);
    }

    // -------------------MENU stuff

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        addDriverMenuItem(menu, MENU_ITEM_TAXI_MAIN, R.string.taxi_menu_main, TaxiMainActivity_.class);
        addDriverMenuItem(menu, MENU_ITEM_TAXI_PAST_ORDER, R.string.taxi_menu_past_orders, TaxiPastOrderActivity_.class);
        addDriverMenuItem(menu, MENU_ITEM_TAXI_PROFILE, R.string.edit_profile, TaxiProfileEditActivity_.class);
        addDriverMenuItem(menu, MENU_ITEM_PAY, R.string.taxi_menu_pay, PayActivity.class);

        return true;
    }

    /**
     * The screen already shown gets no item of its own.
     */
    private void addDriverMenuItem(Menu menu, int itemId, int titleRes, Class activityClass) {
        if (!getClass().equals(activityClass)) {
            menu.add(Menu.NONE, itemId, Menu.NONE, titleRes);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_TAXI_MAIN:
                openDriverScreen(TaxiMainActivity_.class);
                return true;

            case MENU_ITEM_TAXI_PAST_ORDER:
                openDriverScreen(TaxiPastOrderActivity_.class);
                return true;

            case MENU_ITEM_TAXI_PROFILE:
                openDriverScreen(TaxiProfileEditActivity_.class);
                return true;

            case MENU_ITEM_PAY:
                openDriverScreen(PayActivity.class);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openDriverScreen(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        if (activityClass.equals(TaxiMainActivity_.class)) {
            // The driver home is brought back with the screens above it closed, or started when it
            // is not in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Keep the driver home in the back stack, other screens close so menu hops do not pile up
        if (!(this instanceof TaxiMainActivity)) {
            finish();
        }
    }

    // ------------------END Menu stuff

    /**
     * Switches between the progress_container and the content_container of the layout, as
     * UserBaseActivity does for the user screens. Only layouts that hold both may call it.
     */
    public void setContentShown(boolean shown, boolean animate) {
        if (mContentContainer == null || mProgressContainer == null) {
            mProgressContainer = findViewById(R.id.progress_container);
            mContentContainer = findViewById(R.id.content_container);
        }
        // Asking for the state already shown does nothing, so running fades are not restarted.
        if (mContentShown == shown) {
            return;
        }
        mContentShown = shown;
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
            } else {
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
}
