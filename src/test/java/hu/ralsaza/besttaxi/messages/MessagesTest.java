/*
 * Checks what a logged-in passenger receives: a backend broadcast shown as a notification and an
 * alert, the push messages of a route, the dialog for an unsupported app version, and a crash
 * report that is saved and sent. Each test starts from a new AppHost with one passenger account
 * logged in, on a 2000dp-high screen set by the Config qualifier. openNotification taps the single
 * shown notification through its content intent. crash throws on a fresh thread while a security
 * manager refuses the exit, so the app's uncaught-exception handler runs without ending the test
 * JVM.
 */
package hu.ralsaza.besttaxi.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.Store;

import com.google.gson.JsonObject;
import com.parse.PushService;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.AlertActivity_;
import hu.ralsaza.besttaxi.core.dao.ErrorMessageDao;
import hu.ralsaza.besttaxi.entities.ErrorMessage;
import hu.ralsaza.besttaxi.receiver.PushNotificationReceiver;

import java.security.Permission;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Broadcast messages, push messages, the unsupported-version dialog and crash reports, for a logged-in passenger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessagesTest {

    private AppHost host;
    private Store store;
    /**
     * The logged-in passenger; its id names the personal push channel "bt_" plus id.
     */
    private Store.Account me;
    /**
     * Its Robolectric shadow lists what the app has posted.
     */
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        store = host.backend.store();
        notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        me = host.account("PASSENGER", "Utas Ulla", "utas@example.hu", null);
        host.login(me.email);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Taps the app's notification, as the status bar does: its intent opens the screen. */
    private void openNotification() throws Exception {
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification must be up, so a leftover from an earlier step fails here
        // rather than opening the wrong screen.
        assertEquals(1, shown.size());
        // Sends the PendingIntent as the status bar would; settle then lets the started activity
        // come to the front.
        shown.get(0).contentIntent.send();
        host.settle();
    }

    @Test
    public void broadcastMessagesShowAsANotificationListedAndMarkedSeen() throws Exception {
        Store.Broadcast b = store.addBroadcast("Holnap 2 és 4 óra között karbantartás lesz.");
        // The broadcast was added to the store just before this tap, and the notification checked
        // next follows the tap.
        host.click("actionBarTitle");
        assertEquals(host.app.getString(R.string.message_received), shadowOf(notifications).getAllNotifications().get(0).tickerText);
        openNotification();
        assertTrue(host.current() instanceof AlertActivity_);
        assertTrue(host.screen(), host.screen().contains("Holnap 2 és 4 óra között karbantartás lesz."));
        host.click(host.app.getString(R.string.accept));
        // Accepting records this passenger in the broadcast's seenBy set, closes the alert and
        // removes the notification.
        assertTrue(b.seenBy.contains(me.id));
        assertFalse(host.current() instanceof AlertActivity_);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void eachPushMessageShowsItsNotificationAndOpensTheAlert() throws Exception {
        // Each row holds the message code, the minutes (empty when there are none), the expected
        // ticker text and a text the alert must show. ARRIVED's alert text differs from its
        // ticker, and only ARRIVEDRESPONSE carries minutes.
        String[][] pushes = {
                {"ACCEPTED", "", getString(R.string.accepted_push), getString(R.string.accepted_push)},
                {"ARRIVED", "", getString(R.string.arrived_push), getString(R.string.i_am_here_when_u_come)},
                {"SUSPENDED", "", getString(R.string.suspended_push), getString(R.string.suspended_push)},
                {"REJECTED", "", getString(R.string.rejected_push), getString(R.string.rejected_push)},
                {"ARRIVEDRESPONSE", "3", getString(R.string.message_received), "Az utas 3 perc múlva érkezik."}};
        for (String[] push : pushes) {
            // As the backend sends it to the passenger's channel
            JsonObject data = new JsonObject();
            data.addProperty("message", push[0]);
            data.addProperty("routeId", 42);
            if (!push[1].isEmpty()) {
                data.addProperty("mins", Integer.parseInt(push[1]));
            }
            // Sent to the push receiver's action with the personal channel and the data as a JSON
            // string in the extras.
            host.app.sendBroadcast(new Intent(PushNotificationReceiver.ACTION)
                    .putExtra(PushNotificationReceiver.PARSE_JSON_CHANNEL_KEY, "bt_" + me.id)
                    .putExtra(PushNotificationReceiver.PARSE_EXTRA_DATA_KEY, data.toString()));
            host.settle();
            // push[0] is the failure message, so a failing row names its message code.
            assertEquals(push[0], push[2], String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText));
            openNotification();
            assertTrue(host.current() instanceof AlertActivity_);
            assertNotNull(push[0], host.find(push[3]));
            // Back closes the alert and cancelAll clears the notification, so the next row again
            // finds exactly one.
            host.back();
            notifications.cancelAll();
        }
    }

    private String getString(int id) {
        return host.app.getString(id);
    }

    @Test
    public void uninstallUnsubscribesThePersonalChannel() {
        // Logging in in start() subscribed the personal channel.
        assertTrue(PushService.getSubscriptions(host.app).contains("bt_" + me.id));
        // Robolectric gives the manifest's receivers only their actions, so the broadcast carries no package data
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED));
        host.settle();
        // The removal broadcast alone, with no package data, is enough for the channel to be
        // dropped.
        assertFalse(PushService.getSubscriptions(host.app).contains("bt_" + me.id));
    }

    @Test
    public void unsupportedVersionShowsTheDialogWithRefreshAndQuit() {
        // An installed version the backend does not know: the requests carry no androidApplicationVersion
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = null;
        // The next request goes without a version, and its answer opens the alert.
        host.click("actionBarTitle");
        assertTrue(host.current() instanceof AlertActivity_);
        assertNotNull(host.find(getString(R.string.unsupported_version)));
        host.click(getString(R.string.refresh));
        // Refresh leaves the app for the store listing of this package.
        assertEquals("market://details?id=hu.ralsaza.besttaxi", host.outside().getDataString());
        // Started again (still not updated): the dialog again, and quit closes the app
        host.launch();
        host.click(getString(R.string.cancel));
        // No current activity is left, so quit finished every screen.
        assertNull(host.screen(), host.current());
    }

    @Test
    public void crashIsSavedThenSentAndMarkedSent() throws Exception {
        host.menu("action_settings");
        host.click(getString(R.string.settings_appdebug));
        host.back();
        crash(new IllegalStateException("Teszt hiba"));
        // Saved on the device, and sent when the alert screen the handler opened comes up
        assertTrue(host.current() instanceof AlertActivity_);
        assertNotNull(host.find(getString(R.string.global_error)));
        // Exactly one report reached the store, and its message carries the thrown exception's
        // text.
        assertEquals(1, store.errorMessages.size());
        assertTrue(store.errorMessages.get(0).get("message").getAsString().contains("Teszt hiba"));
        List<ErrorMessage> saved = ErrorMessage.listAll(ErrorMessage.class);
        assertEquals(1, saved.size());
        // The report sent carries the local record's id as clientId, which ties the two together.
        assertEquals(saved.get(0).getId().longValue(), store.errorMessages.get(0).get("clientId").getAsLong());
        // No active message is left on the device, so the saved report is counted as sent.
        assertTrue(ErrorMessageDao.getAllActiveErrorMessage().isEmpty());
    }

    /**
     * An error no code catches, on a thread of the app: the default handler the app set saves the report, opens
     * the alert screen and ends the process. Here the process may not end (the exit is refused) so the test goes on.
     */
    private void crash(RuntimeException error) throws Exception {
        // All permission checks pass, so the app runs as usual; only System.exit is refused, with
        // an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the test goes on");
            }
        });
        try {
            // The error leaves the thread's run method uncaught, so the default handler the app
            // set receives it on that thread.
            Thread thread = new Thread(() -> {
                throw error;
            });
            thread.start();
            // join returns only after the handler has run, since it runs on the dying thread.
            thread.join();
        } finally {
            // Removed in finally, so a failing start or join does not leave exits refused for
            // later tests.
            System.setSecurityManager(null);
        }
        // Lets the alert screen the handler started come up before the checks.
        host.settle();
    }
}
