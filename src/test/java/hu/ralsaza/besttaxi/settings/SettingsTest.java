/*
 * Checks the settings screen, run on a 2000dp-tall screen so that every row is laid out and
 * clickable. The logIn helper creates an account of the given type, with a taxi for drivers, and
 * signs in through the login form. The tests cover the info pages, the operator contact, the
 * profile screen for each account type, switches that change how notifications, wake locks and the
 * offline warning behave, profile deletion, and the features menu item. New routes come from the
 * store, and the tracker's poll ticks pick them up.
 */
package hu.ralsaza.besttaxi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Store;


import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.FeaturesActivity;
import hu.ralsaza.besttaxi.activities.core.WebViewActivity;
import hu.ralsaza.besttaxi.activities.login.MainActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity_;
import hu.ralsaza.besttaxi.activities.taxi.TaxiProfileEditActivity_;
import hu.ralsaza.besttaxi.activities.user.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/** The settings screen (a screen tall enough for all its rows), profile deletion and the features page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {

    /** The tracker service's new-route notification. */
    private static final int NEW_ROUTE_NOTIFICATION = 111;

    /**
     * A fresh host per test; start launches it at the login screen.
     */
    private AppHost host;
    /**
     * The backend's store, used to add routes and to check sessions and accounts.
     */
    private Store store;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        store = host.backend.store();
        host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    private Store.Account logIn(String type, String email) {
        // Every test account types the same password, which the login below relies on.
        Store.Account a = host.account(type, "Teszt Elek", email, "301234567");
        if (type.equals("DRIVER")) {
            // A driver needs a taxi record, so the driver's screens and route offers have
            // something to work with.
            a.taxi = host.taxi(a);
        }
        host.type("loginEmailET", email);
        host.type("loginPasswordET", "demo");
        host.click("loginButton");
        return a;
    }

    @Test
    public void pagesOperatorAndProfileOpenFromTheSettings() {
        logIn("PASSENGER", "utas@example.hu");
        host.menu("action_settings");
        host.click(host.app.getString(R.string.privacy_statement));
        assertTrue(host.current() instanceof WebViewActivity);
        // The info pages are served by the local test backend, so their URLs include its port.
        String base = "http://127.0.0.1:" + host.backend.port() + "/besttaxi/static/";
        assertEquals(base + "privacy.html", shadowOf((WebView) host.find("dialogWebViewContent")).getLastLoadedUrl());
        host.click("webViewDialogButton");
        host.click(host.app.getString(R.string.about));
        assertEquals(base + "about.html", shadowOf((WebView) host.find("dialogWebViewContent")).getLastLoadedUrl());
        host.back();
        // The operator's contact: a call button and an e-mail link
        host.click(host.app.getString(R.string.operator_title));
        assertEquals("BestTaxi diszpécser", host.text("operatorNameTextView"));
        // The email is shown as a link, and its first URL span holds the mailto address.
        assertEquals("mailto:operator@besttaxi.example", ((TextView) host.find("operatorEmailTextView")).getUrls()[0].getURL());
        host.click("operatorPhoneCallButton");
        // The call button hands a dial intent to the system instead of placing a call.
        assertEquals(Intent.ACTION_DIAL, host.outside().getAction());
        assertEquals("tel:+3611234567", host.outside().getDataString());
        // Closes the operator dialog before the settings menu is opened again.
        host.click(host.app.getString(R.string.close));
        // Edit profile opens the profile screen of the account's type
        host.menu("action_settings");
        host.click(host.app.getString(R.string.edit_profile));
        assertTrue(host.current() instanceof ProfileActivity);
        host.menu("action_logout");
        logIn("DRIVER", "sofor@example.hu");
        host.menu("action_settings");
        host.click(host.app.getString(R.string.edit_profile));
        assertTrue(host.current() instanceof TaxiProfileEditActivity_);
    }

    @Test
    public void switchesChangeWhatTheAppDoes() throws Exception {
        Store.Account driver = logIn("DRIVER", "sofor@example.hu");
        host.menu("action_settings");
        host.click(host.app.getString(R.string.settings_use_notification_vibrate));
        host.click(host.app.getString(R.string.settings_use_wake_lock));
        host.click(host.app.getString(R.string.settings_use_no_internet));
        // A new route while the settings are in front: notified without vibration, and the driver's screen comes up
        host.pollTick();
        route(driver);
        host.pollTick();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(NEW_ROUTE_NOTIFICATION));
        // Vibration was switched off, so the notification vibrated for 0 ms.
        assertEquals(0, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The wake lock switch makes the new route take a wake lock.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        // The driver's main screen is brought to the front over the settings.
        assertTrue(host.current() instanceof TaxiMainActivity_);
        // The network is lost: no warning
        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the live network info so it can be restored after the simulated loss.
        NetworkInfo active = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // The connectivity broadcast makes the app recheck the network, now reported as
        // disconnected.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        // The no-internet switch was toggled, so no warning is shown.
        assertFalse(host.screen().contains(host.app.getString(R.string.no_internet)));
        // Restores the network before the next route is polled.
        shadowOf(network).setActiveNetworkInfo(active);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, active);
        // New-route notifications off: the next new route is not notified
        host.menu("action_settings");
        host.click(host.app.getString(R.string.settings_use_notification));
        // Clears the earlier notification so the null check below can only fail if the new route
        // is notified.
        notifications.cancel(NEW_ROUTE_NOTIFICATION);
        route(driver);
        host.pollTick();
        assertNull(shadowOf(notifications).getNotification(NEW_ROUTE_NOTIFICATION));
    }

    /** A waiting route the backend offers the driver. */
    private void route(Store.Account driver) {
        // The route belongs to the store's demo account, so the driver under test gets an offer
        // from another passenger.
        host.route(store.findByEmail("demo@besttaxi.example"), driver.taxi, "WAITING");
    }

    @Test
    public void deletingTheProfileAsksFirstThenLogsOutForGood() {
        Store.Account me = logIn("PASSENGER", "utas@example.hu");
        host.menu("action_settings");
        host.click(host.app.getString(R.string.delete_profile));
        // The first tap on delete only asks for confirmation.
        assertNotNull(host.find(host.app.getString(R.string.delete_profile_prompt)));
        // The screen goes off and on: still one prompt over the settings
        host.pauseAndResume();
        host.settle();
        // Two windows: the settings and a single prompt, so resuming did not stack a second
        // dialog.
        assertEquals(2, host.roots().size());
        host.click(host.app.getString(R.string.no));
        // Answering no leaves the account active.
        assertTrue(me.active);
        host.menu("action_settings");
        host.click(host.app.getString(R.string.delete_profile));
        host.click(host.app.getString(R.string.yes));
        assertTrue(host.current() instanceof MainActivity);
        assertFalse(me.active);
        // Deletion ends every stored session and returns to the login screen.
        assertTrue(store.sessions.isEmpty());
        host.type("loginEmailET", "utas@example.hu");
        host.type("loginPasswordET", "demo");
        host.click("loginButton");
        // Logging in with the same details afterwards is refused, so the deletion lasts.
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(store.sessions.isEmpty());
    }

    @Test
    public void featuresPageOpensFromItsMenuItem() {
        // The options menu as the system builds it for the screen
        RoboMenu menu = new RoboMenu(host.current());
        // Builds the options menu as the system would, so its item with id 623 can be checked
        // before it is used.
        host.current().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(host.app.getString(R.string.features), menu.findItem(623).getTitle());
        host.menu("623");
        assertTrue(host.current() instanceof FeaturesActivity);
        assertTrue(host.screen(), host.screen().contains("Taxirendelés a térképről"));
    }
}
