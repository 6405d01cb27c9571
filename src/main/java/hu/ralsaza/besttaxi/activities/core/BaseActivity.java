/*
 * Shared base for the app's screens that sets up process-wide crash handling, fonts, menus,
 * messages and session handling. onCreate wraps nothing itself but installs a default
 * uncaught-exception handler that stores an ErrorMessage row and shows the alert screen, and
 * builds a receiver that closes the app on ACTION_SHUT_DOWN. onResume and onPause form a pair:
 * resume registers that receiver and records this activity as the application's current one, pause
 * unregisters it and clears the record. Request results arrive through onRequestFinished, where
 * logout clears the session, error-save replies mark stored errors inactive, and login or
 * registration subscribe Parse push channels. Options menu items and sliding menu ids are mapped
 * to the screens they open.
 */
package hu.ralsaza.besttaxi.activities.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.LogInCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.PushService;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.login.MainActivity;
import hu.ralsaza.besttaxi.activities.user.FavoriteAddressActivity;
import hu.ralsaza.besttaxi.activities.user.FavoriteTaxiActivity;
import hu.ralsaza.besttaxi.activities.user.PastOrderActivity_;
import hu.ralsaza.besttaxi.activities.user.ProfileActivity;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity;
import hu.ralsaza.besttaxi.core.dao.ErrorMessageDao;
import hu.ralsaza.besttaxi.entities.ErrorMessage;
import hu.ralsaza.besttaxi.enums.AccountType;
import hu.ralsaza.besttaxi.interfaces.OnSlidingMenuFragmentChange;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.ErrorUtil;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.brickred.socialauth.android.SocialAuthAdapter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base activity for the application's screens
 */
public abstract class BaseActivity extends SherlockFragmentActivity implements OnSlidingMenuFragmentChange, BestTaxiRequestActivityListener {

    public static int DEMO_DIALOG = 10000;

    // used to remember the page that has been opened
    private Class selectedActivityClass = null;
    /**
     * Set at the end of onCreate to the runtime subclass; onSlidingMenuFragmentSelected compares
     * it with selectedActivityClass so the current screen is not opened again.
     * selectedActivityClass is a field so that the delayed runnable can still read the last
     * choice.
     */
    private Class currentActivityClass = null;

    // Application instance storing application level state
    protected BestTaxiApplication bestTaxiApplication;

    // sliding menu main fragment
    SlideMenuFragment menuFragment;

    // remember the options menu for menu item handling later on
    private Menu optionsMenu;

    // image loader handler
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    // Crouton shown while there is no internet connection
    Crouton noInternetCrouton;
    /**
     * True only after showNoInternetCrouton has shown the message. It is reset only after a hide
     * call that does not throw. isNoInternetCroutonSHown reports it.
     */
    boolean noInternetCroutonShown = false;

    // Receiver that closes the application on ACTION_SHUT_DOWN
    BroadcastReceiver shutdownReceiver;

    // Menu item id that opens the features screen
    protected final static int MENU_ITEM_FEATURE = 623;

    public BestTaxiApplication getBestTaxiApplication() {
        return bestTaxiApplication;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    // Disable all UI elements
    public void disableAllLayoutElement() {
        // To override in child class.
    }

    // Enable all UI elements
    public void enableAllLayoutElement() {
        // To override in child class.
    }

    @Override
    protected void attachBaseContext(Context newContext) {
        // Wrapping the base context lets Calligraphy apply the default font that
        // BestTaxiApplication.onCreate sets to views inflated by this activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is added, so subclasses must call
        // setContentView only after this super.onCreate. The feature backs the spinner hidden by
        // stopIntederminateProgress.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        ParseAnalytics.trackAppOpened(getIntent());

        // The cast needs the application object to be a BestTaxiApplication; any other class
        // throws ClassCastException here.
        bestTaxiApplication = (BestTaxiApplication) getApplicationContext();

        // The receiver that catches shut down requests
        shutdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {

                // Receivers run on the main thread already; the posted runnable first tries to
                // restart every running process of this package, swallowing any failure. It then
                // starts ExitActivity and finishes this screen.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                            for (ActivityManager.RunningAppProcessInfo processInfo : pids) {
                                // The part before the first colon is the package, so a process
                                // named "pkg:remote" is counted as "pkg".
                                String packageName = processInfo.processName.split(":")[0];
                                if (context.getPackageName().equals(packageName)) {
                                    am.restartPackage(packageName);
                                }
                            }
                        } catch (Exception e) {
                        }

                        Intent intent = new Intent(BaseActivity.this, ExitActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity in the task,
                        // and ExitActivity finishes at once, so the app's task is left empty.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        };

        // This is a process-wide handler. Each BaseActivity created replaces it, so the alert
        // screen is started from the most recently created activity.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                String report = ErrorUtil.getErrorReport(error);
                String causeError = ErrorUtil.getCause(error);
                String exceptionType = ErrorUtil.getExceptionType(error);
                String stractTrace = ErrorUtil.getStrackTrace(error);
                Log.e("Report ::", report);

                Date date = new Date();
                ErrorMessage errorMessage = new ErrorMessage();
                errorMessage.setMessage(report.toString());
                errorMessage.setRecordDate(date);
                errorMessage.setActive(true);
                errorMessage.setDevice(ErrorUtil.getDevice());
                errorMessage.setAndroidRelease(ErrorUtil.getAndroidRelease());
                errorMessage.setAndroidSdk(ErrorUtil.getSDK());
                errorMessage.setCause(causeError);
                errorMessage.setStackTrace(stractTrace);
                errorMessage.setExceptionType(exceptionType);
                // The id is the number of stored ErrorMessage rows plus one, e.g. 4 stored rows
                // give id 5.
                long id = ErrorMessage.listAll(ErrorMessage.class).size() + 1;
                errorMessage.setId(id);
                // The row is saved as active and stays so until a save reply's clientId reaches
                // ErrorMessageDao.inactiveErrorMessage in onRequestFinished.
                errorMessage.save();
                
                Intent alertIntent = new Intent(BaseActivity.this, AlertActivity_.class);
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                alertIntent.putExtra("message", getString(R.string.global_error));
                startActivity(alertIntent);
                // The process ends right after the alert screen is requested, so nothing after the
                // crash keeps running.
                System.exit(0);
            }
        });
        currentActivityClass = this.getClass();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // The receiver was registered in onResume, so each pause removes exactly the registration
        // its resume made.
        clearReferences();
        // Unregister "kill" broadcastreceiver
        unregisterReceiver(shutdownReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The action bar can be absent, for example when the theme has none, so the icon is set
        // only when it exists.
        if ((getSupportActionBar()) != null) {
            getSupportActionBar().setIcon(R.drawable.btlogo);
        }

        // On app resume register "kill" broadcastreceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BestTaxiApplication.ACTION_SHUT_DOWN);
        // Registered only while resumed, so only the foreground screen reacts to ACTION_SHUT_DOWN.
        registerReceiver(shutdownReceiver, intentFilter);

        // Return to a usable state as soon as we return
        stopIntederminateProgress();

        // Save reference to the current activity
        bestTaxiApplication.setCurrentActivity(this);

        // Re-enable the UI elements
        enableAllLayoutElement();

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Clears the application's reference again in case this screen is destroyed while still
        // recorded as current.
        clearReferences();
        Crouton.clearCroutonsForActivity(this); // Free memory at the end of the activity
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Screens that disabled their controls before starting another activity get them back when
        // its result returns.
        enableAllLayoutElement();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void finish() {
        super.finish();
    }

    private void clearReferences() {
        // The reference is cleared only if it still points to this activity, so a screen resumed
        // before this one paused or was destroyed keeps its own entry.
        BaseActivity currActivity = bestTaxiApplication.getCurrentActivity();
        if (currActivity != null && currActivity.equals(this))
            bestTaxiApplication.setCurrentActivity(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionMenu) {
        // Stored so that the show and hide methods below can reach the items later; until this
        // runs those methods do nothing.
        optionsMenu = optionMenu;
        getSupportMenuInflater().inflate(R.menu.main, optionMenu);
        // The features item is added in code with the fixed id 623, which must not equal any R.id
        // handled in onOptionsItemSelected.
        optionMenu.add(Menu.NONE, MENU_ITEM_FEATURE, Menu.NONE, R.string.features);
        stopIntederminateProgress();
        return true;
    }

    protected void hideSettingsMenuItem() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_settings).setVisible(false);
        }
    }

    protected void showSettingsMenuItem() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_settings).setVisible(true);
        }
    }

    protected void hideLogOutMenuItem() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_logout).setVisible(false);
        }
    }

    protected void showLogOutMenuItem() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_logout).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_FEATURE: {
                Intent intent = new Intent(this, FeaturesActivity.class);
                startActivity(intent);
                return true;
            }

            case R.id.action_settings: {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            }

            case R.id.action_logout: {
                // Sent as a LOGOUT request; when its result comes back as LOGOUT,
                // onRequestFinished clears the session and opens the login screen.
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(getApplicationContext()).getLogoutRequest(),
                        getApplicationContext(), BestTaxiRequestType.LOGOUT);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Hibaüzenet crouton
    protected void showErrorCrouton(String text) {
        // Define a custom style for the Crouton
        Style style = new Style.Builder().setBackgroundColorValue(0xFFFF4444).build();
        // Show a Crouton with a custom style and configuration
        Configuration conf = new Configuration.Builder().setDuration(3000).build();

        // Errors show with a red background for 3000 ms.
        Crouton.makeText(BaseActivity.this, text, style).setConfiguration(conf).show();
    }

    // Catch and manage the request responses in Activities
    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject response) {
        // Register the push channel after a successful login or registration
        registerParseChannel(requestType, response);
        // On logout, return to the login screen
        if (BestTaxiRequestType.LOGOUT.equals(requestType)) {
            // The session is cleared before the login screen opens in a fresh task, so no older
            // screen stays behind it.
            clearUserFromApplication();
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivityIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (BestTaxiRequestType.ERRORSAVE.equals(requestType)) {
            boolean saved = false;
            // A reply without "saved" counts as not saved, so nothing is marked inactive.
            saved = (response.get("saved") == null ? false : response.get("saved").getAsBoolean());
            if (saved && response.get("clientId") != null) {
                // The stored error is marked inactive only when the reply confirms the save and
                // carries the clientId.
                ErrorMessageDao.inactiveErrorMessage(response.get("clientId").getAsLong());
            }
        }
        if (BestTaxiRequestType.ERRORLISTSAVE.equals(requestType)) {
            boolean saved = false;
            saved = (response.get("saved") == null ? false : response.get("saved").getAsBoolean());
            if (saved && response.get("errorMessageList") != null) {
                JsonArray jsonErrorMessageList = response.get("errorMessageList").getAsJsonArray();
                Iterator<JsonElement> iterErrorMess = jsonErrorMessageList.iterator();
                while (iterErrorMess.hasNext()) {
                    JsonElement jsonErrorMessageElemnt = iterErrorMess.next();
                    JsonObject jsonVMess = jsonErrorMessageElemnt.getAsJsonObject();
                    // Each list element must be an object with a clientId; the id is read as a
                    // long and its stored error marked inactive.
                    ErrorMessageDao.inactiveErrorMessage(jsonVMess.get("clientId").getAsLong());
                }
            }
        }

        // For every request type, open croutons are cancelled and the layout is re-enabled once a
        // result arrives.
        clearCroutons();
        enableAllLayoutElement();
    }

    // Logout, clear the cookies and session info
    protected void clearUserFromApplication() {
        // Eliminate parse channel
        unRegisterParseChannel();

        // CookieSyncManager must exist before CookieManager is used on older Android versions, so
        // it is created first.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeAllCookie();

        SharedPreferencesHelper.setIsUserLoggedIn(false, this);
        // Removes every preference whose key contains the provider name, for each of the two
        // social providers.
        BestTaxiApplication.clearSocialAuthSharedPreferences(SocialAuthAdapter.Provider.GOOGLEPLUS.toString());
        BestTaxiApplication.clearSocialAuthSharedPreferences(SocialAuthAdapter.Provider.FACEBOOK.toString());

        SharedPreferencesHelper.setDefaultSocialId(null, getApplicationContext());
        SharedPreferencesHelper.setDefaultSocialSecretKey(null, getApplicationContext());

        // Set TaxiWorkStatus to false
        if (SharedPreferencesHelper.getDefaultAccountType(getApplicationContext()).equals(AccountType.DRIVER.toString())) {
            // Only driver accounts have a work status, and it is turned off on logout.
            SharedPreferencesHelper.setTaxiWorkStatus(false, getApplicationContext());
        }
    }

    // Currently does nothing
    public void startIntedeterminateProgress() {
    }

    // Hide the indeterminate progress indicator
    public void stopIntederminateProgress() {
        // Posted to the UI thread so that request callbacks on other threads can call it.
        runOnUiThread(new Runnable() {
            public void run() {
                setSupportProgressBarIndeterminateVisibility(false);
            }
        });
    }

    // Show the generic error screen and close this activity
    public void startErrorActivity() {
        // NEW_TASK lets the alert start in its own task, and this screen is finished afterwards.
        Intent intent = new Intent();
        intent.putExtra("message", getString(R.string.global_error));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, AlertActivity_.class);
        startActivity(intent);
        finish();
    }

    // Handle Sliding Menu item selection
    public void onSlidingMenuFragmentSelected(int id) {
        // Only positive ids are handled as menu choices; any other id only shows a toast.
        if (id > 0) {
            switch (id) {
                case R.id.menuOrder:
                    selectedActivityClass = UserMainActivity.class;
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
            // Validate that we are not trying to open the same activity
            if (!currentActivityClass.equals(selectedActivityClass)) {
                // The chosen screen opens 250 ms later, through a Handler on the calling thread's
                // looper.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Choosing the main order screen finishes this screen instead of starting
                        // a new one, going back to the main screen that the branch below leaves in
                        // the back stack.
                        if (selectedActivityClass.equals(UserMainActivity.class)) {
                            finish();
                        } else {
                        Intent openActivityIntent = new Intent(BaseActivity.this, selectedActivityClass);
                        startActivity(openActivityIntent);
                        // Add animation to the intent call
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        // Keep the main activity in the back stack
                            if (!currentActivityClass.equals(UserMainActivity.class)) {
                                // From the main screen the new screen is stacked on top; from any
                                // other screen this one is finished, so the stack stays at the
                                // main screen plus one.
                                finish();
                            }
                        }

                    }
                }, 250);
            }
        } else {
            // Reached for an id that is zero or negative.
            ToastHelper.showToast("kiválasztva", getApplicationContext());
        }

    }

    public void clearCroutons() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Any exception from cancelling is ignored, so clearing croutons never fails
                    // the caller.
                    Crouton.cancelAllCroutons();
                } catch (Exception e) {
                }
            }
        });
    }

    // Hide Crouton that lets you know that you are not online
    public void hideNoInternetCrouton() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (noInternetCrouton != null) {
                    try {
                        // The flag is reset only if hide does not throw.
                        noInternetCrouton.hide();
                        noInternetCroutonShown = false;
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // Crouton communicating off-line status
    public void showNoInternetCrouton() {

        runOnUiThread(new Runnable() {
            public void run() {
                // Crouton treats a duration of -1 as infinite, so this message stays until
                // hideNoInternetCrouton hides it.
                Configuration conf = new Configuration.Builder().setDuration(-1).build();

                Style style = new Style.Builder().setBackgroundColorValue(0xFF33B5E5).build();

                // Each call creates a new crouton and keeps only the newest in the field.
                noInternetCrouton = Crouton.makeText(BaseActivity.this, getString(R.string.no_internet), style);

                noInternetCrouton.setConfiguration(conf).show();

                noInternetCroutonShown = true;
            }
        });
    }

    public boolean isNoInternetCroutonSHown() {
        return noInternetCroutonShown;
    }

    /**
     * LOGIN and REGISTRATION replies are handled the same way. With isLoggedIn true and an
     * accountId, the account channel is stored as "bt_" plus the id, e.g. 42 gives "bt_42". The
     * user is marked logged in and subscribed. A missing flag or id skips all of this.
     */
    private void registerParseChannel(BestTaxiRequestType requestType, JsonObject response) {
        if (BestTaxiRequestType.REGISTRATION.equals(requestType)) {

            Long accountId = response.get("accountId") == null ? null : response.get("accountId").getAsLong();
            boolean isLoggedIn = response.get("isLoggedIn") == null ? false : response.get("isLoggedIn").getAsBoolean();

            if (isLoggedIn && accountId != null) {
                SharedPreferencesHelper.setDefaultPushChannel("bt_" + accountId.toString(),
                        getApplicationContext());
                SharedPreferencesHelper.setIsUserLoggedIn(true, this);
                subscibeParseChannels(response);
            }
        }

        if (BestTaxiRequestType.LOGIN.equals(requestType)) {

            boolean isLoggedIn = response.get("isLoggedIn") == null ? false : response.get("isLoggedIn").getAsBoolean();
            Long accountId = response.get("accountId") == null ? null : response.get("accountId").getAsLong();

            if (isLoggedIn && accountId != null) {
                SharedPreferencesHelper.setDefaultPushChannel("bt_" + accountId.toString(),
                        getApplicationContext());
                SharedPreferencesHelper.setIsUserLoggedIn(true, this);
                subscibeParseChannels(response);
            }
        }

    }

    protected void unRegisterParseChannel() {
        try {

            // Unsubscribes only when a channel is stored, which happens after a login or
            // registration.
            if (SharedPreferencesHelper.getDefaultPushChannel(this) != null) {
                PushService.unsubscribe(this, SharedPreferencesHelper.getDefaultPushChannel(this));
            }

            // Parse logout runs on a background thread, away from the UI thread.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    ParseUser.logOut();
                    return true;
                }

            }.execute();

            // The stored channel is cleared right away, without waiting for the background logout
            // to finish.
            SharedPreferencesHelper.setDefaultPushChannel(null, getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Log in an anonymous Parse user
    private void createAnonymousParseUser() {
        // The anonymous login runs asynchronously, and its result is only logged.
        ParseAnonymousUtils.logIn(new LogInCallback() {

            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null) {
                    Log.d("MyApp", "Anonymous user logged in.");
                } else {
                    Log.d("MyApp", "Anonymous login failed.");
                }
            }
        });
    }

    private void subscibeParseChannels(JsonObject response) {
        createAnonymousParseUser();
        // The channel was set to "bt_<accountId>" just before this call, so this drops any old
        // subscription to it before it is subscribed again below.
        PushService.unsubscribe(this, SharedPreferencesHelper.getDefaultPushChannel(this));
        try {
            // "PASSENGER" adds the "passenger" channel and "DRIVER" adds "driver"; any other value
            // adds no role channel. A missing accountType throws, the exception is caught, and the
            // account channel below is still subscribed.
            String accountType = response.get("accountType").getAsString();
            if (accountType.equals("PASSENGER")) {
                PushService.subscribe(BestTaxiApplication.getAppContext(), "passenger", BaseActivity.class);
            } else if (accountType.equals("DRIVER")) {
                PushService.subscribe(BestTaxiApplication.getAppContext(), "driver", BaseActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The account channel is always subscribed last, after the role channel.
        PushService.subscribe(BestTaxiApplication.getAppContext(), SharedPreferencesHelper.getDefaultPushChannel(getApplicationContext()),
                BaseActivity.class);

    }

}
