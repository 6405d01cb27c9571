package hu.ralsaza.besttaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.activities.pay.PayActivity;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.services.TaxiTrackerService;

import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tracker service's poll tells a working driver about a new route with a notification and the ring, also while
 * another screen (here the credit purchase) is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverNewRouteTest {

    /** TaxiBaseActivity's menu item of the credit purchase. */
    private static final String MENU_ITEM_PAY = "627";
    /** The service's id of the new-route notification. */
    private static final int NEW_ROUTE_NOTIFICATION = 111;

    private final DriverFixture f;

    public DriverNewRouteTest() throws Exception {
        f = new DriverFixture(false);
    }

    @After
    public void tearDown() {
        f.host.stop();
    }

    @Test
    public void newRouteNotifies() throws Exception {
        NotificationManager notifications = (NotificationManager) f.host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        f.login();
        f.host.click("taxiWorkButton");
        f.host.pollTick();
        assertNull("routes known at the start are not new", shadowOf(notifications).getNotification(NEW_ROUTE_NOTIFICATION));

        f.route("WAITING");
        f.host.menu(MENU_ITEM_PAY);
        assertTrue(f.host.current() instanceof PayActivity);
        f.host.pollTick();
        Notification notification = shadowOf(notifications).getNotification(NEW_ROUTE_NOTIFICATION);
        assertEquals("1 új fuvar", String.valueOf(notification.tickerText));
        assertEquals(1000, shadowOf((Vibrator) f.host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * The poll's results reach the service on a thread of the request and go on to the screen on the UI thread: when
     * the screen has left in the meantime (the driver went home), they go to no screen and the app carries on.
     */
    @Test
    public void resultsAfterTheScreenLeftGoNowhere() throws Exception {
        f.login();
        f.host.click("taxiWorkButton");
        TaxiTrackerService service = f.host.tracker.get();
        ((ExecutorService) AppHost.field(service, "executor")).shutdownNow();
        JsonObject none = new JsonObject();
        JsonObject newRoute = new JsonParser().parse("{routeWaitingList:[{id:99, orderStatus:'WAITING',"
                + " account:{id:5, name:'Utas Ulla'}}]}").getAsJsonObject();
        Thread results = new Thread(() -> {
            service.onRequestFinished(BestTaxiRequestType.SERVICEROUTEUPDATE, none);
            service.onRequestFinished(BestTaxiRequestType.SERVICEROUTEUPDATE, newRoute);
            service.onRequestFinished(BestTaxiRequestType.TAXIALLROUTE, none);
        });
        results.start();
        results.join();
        new Instrumentation().callActivityOnPause(f.host.current());
        f.host.settle();
        NotificationManager notifications = (NotificationManager) f.host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(NEW_ROUTE_NOTIFICATION));
    }
}
