/*
 * Checks the passenger's reply when the driver reports arrival. Setup puts an arrival push for an
 * accepted route in the store, delivers it to the app, and checks the single notification it
 * raises. Tapping that notification opens the alert that asks when the passenger will come. Each
 * test then answers from the alert's list, and the answer either pushes a minute count to the
 * driver or cancels the route after a confirmation. Both answers clear the notification and return
 * to the passenger's main screen.
 */
package hu.ralsaza.besttaxi.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.Store;

import hu.ralsaza.besttaxi.activities.core.AlertActivity_;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;

/** The driver reports arrival: the push shows a notification, which asks the passenger when they come. */
@RunWith(RobolectricTestRunner.class)
public class TaxiArrivedTest {

    private RideFixture f;
    private Store.Route route;

    @Before
    public void start() throws Exception {
        f = new RideFixture();
        route = f.route("ACCEPTED");
        f.routesPage();
        // The driver's "I'm here" (TAXIARRIVED) makes the backend push ARRIVED to the passenger.
        f.store.pushes.add(new Store.Push("bt_" + f.passenger.id,
                "{\"message\":\"ARRIVED\",\"routeId\":" + route.id + ",\"mins\":null}"));
        f.deliverPushes();
        assertEquals(1, f.notifications().size());
        ShadowNotification notification = shadowOf(f.notifications().get(0));
        assertEquals("Megérkezett a taxi!", notification.getContentText());
        // The passenger taps the notification.
        f.notifications().get(0).contentIntent.send();
        f.host.settle();
        assertTrue(f.host.current() instanceof AlertActivity_);
        f.host.find("Megérkezett a taxi. Mikor érsz oda?");
    }

    @After
    public void stop() {
        f.host.stop();
    }

    @Test
    public void theAnswerGoesToTheDriver() {
        // Scrolls the alert's list to the three-minute entry and taps it.
        f.pick("Itt vagyok!", "3 perc");
        // The only pending push goes to the driver's channel and carries the route id and the
        // chosen 3 minutes.
        assertEquals("bt_" + f.driver.id + " {\"message\":\"ARRIVEDRESPONSE\",\"routeId\":" + route.id + ",\"mins\":3}",
                f.store.pushes.get(0).toString());
        assertTrue(f.notifications().isEmpty());
        assertTrue(f.host.current() instanceof UserMainActivity_);
    }

    @Test
    public void notComingCancelsTheRoute() {
        f.pick("Itt vagyok!", "Nem megyek!");
        // Not coming needs a confirmation, and yes stores the route as cancelled by the passenger.
        f.host.click("Igen");
        assertEquals("SUSPENDED", route.status);
        assertEquals("STORNOED", route.suspendCause);
        assertTrue(f.notifications().isEmpty());
        assertTrue(f.host.current() instanceof UserMainActivity_);
    }
}
