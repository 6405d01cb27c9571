package hu.ralsaza.besttaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.services.TaxiTrackerService;

import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Start and stop work: the POS question, the position upload, the service's polling and the sticky notification. */
@RunWith(RobolectricTestRunner.class)
public class DriverWorkTest {

    /** NotificationHelper's id of the "you are working" notification. */
    private static final int WORK_NOTIFICATION = 0x338;

    private final DriverFixture f;

    public DriverWorkTest() throws Exception {
        f = new DriverFixture(true);
    }

    @After
    public void tearDown() {
        f.host.stop();
    }

    @Test
    public void startAndStopWork() {
        NotificationManager notifications = (NotificationManager) f.host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        f.login();
        f.host.click("taxiWorkButton");
        // A driver with a POS terminal is asked whether it works; the answer goes to the backend first.
        f.host.click(f.host.app.getString(R.string.yes));
        assertTrue(f.driver.taxi.posWorking);
        f.host.await(() -> f.driver.taxi.working);
        assertTrue("the position went up", f.driver.taxi.working);
        assertEquals(47.4979, f.driver.taxi.lat, 0.001);
        assertTrue(f.host.tracker.get().isGpsTracking());
        Notification sticky = shadowOf(notifications).getNotification(WORK_NOTIFICATION);
        assertNotNull(sticky);
        assertTrue((sticky.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertFalse(f.host.current().findViewById(R.id.taxiWorkLayout).isShown());

        f.host.click(f.host.app.getString(R.string.taxi_work_end));
        assertFalse("TAXIENDWORK reached the backend", f.driver.taxi.working);
        assertFalse(f.host.tracker.get().isGpsTracking());
        assertNull(shadowOf(notifications).getNotification(WORK_NOTIFICATION));
        assertTrue(f.host.find("taxiWorkButton").isShown());
    }

    /** The system ends a tracker service that tracks and polls: its route polls and progress loop end with it. */
    @Test
    public void destroyedServiceStopsPolling() throws Exception {
        ServiceController<TaxiTrackerService> controller =
                Robolectric.buildService(TaxiTrackerService.class).create().startCommand(0, 1);
        TaxiTrackerService service = controller.get();
        service.startTaxiGpsTracking();
        service.startTaxiUserRouteTracking();
        service.startRouteLastHourTracking();
        controller.destroy();
        assertFalse(service.isTaxiUserRouteTracking());
        assertFalse(service.isRouteLastHourTracking());
        assertTrue(((ExecutorService) AppHost.field(service, "executor")).isShutdown());
    }
}
