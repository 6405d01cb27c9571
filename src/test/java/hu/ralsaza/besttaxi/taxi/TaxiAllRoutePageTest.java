package hu.ralsaza.besttaxi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Store;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver's all-routes page: the recent routes (newest first) and the line with the number of free taxis
 * within the backend's radius of the driver; the service's all-route timer brings both up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiAllRoutePageTest {

    @Test
    public void recentRoutesAndTaxisInRange() throws Exception {
        TaxiFixture f = new TaxiFixture();
        f.route("Váci utca", 47.49, 19.05, 20);
        f.route("Andrássy út", 47.50, 19.06, 5);
        // The driver's last uploaded position, one working taxi near it and one 10 km away
        position(f.driver.taxi, 47.4979, 19.0402);
        working(f, "Közel Kálmán", 47.5005, 19.0465);
        working(f, "Messzi Márton", 47.5900, 19.0402);
        f.login();

        f.host.swipe("taxiMainViewPager", 2);
        f.host.await(() -> f.host.screen().contains("Andrássy út, V."));
        assertEquals("1 szabad taxi 5 km-es körzetben", f.host.text("taxiNumber"));
        String screen = f.host.screen();
        assertTrue(screen, screen.indexOf("Andrássy út, V.") < screen.indexOf("Váci utca, V."));

        // A new route and another taxi near: the timer's tick (it ticks at once when started) shows them
        f.route("Rákóczi út", 47.51, 19.07, 1);
        working(f, "Harmadik Hugó", 47.4950, 19.0400);
        f.host.tracker.get().stopTaxiAllRouteTracking();
        f.host.tracker.get().startTaxiAllRouteTracking();
        f.host.await(() -> f.host.screen().contains("Rákóczi út, V."));
        f.host.await(() -> f.host.text("taxiNumber").startsWith("2 "));
        assertEquals("2 szabad taxi 5 km-es körzetben", f.host.text("taxiNumber"));
        f.host.stop();
    }

    private static void working(TaxiFixture f, String name, double lat, double lon) {
        Store.Account a = f.host.account("DRIVER", name, name.replace(" ", ".") + "@besttaxi.example", "309999999");
        a.taxi = f.host.taxi(a);
        a.taxi.working = true;
        position(a.taxi, lat, lon);
    }

    private static void position(Store.Taxi t, double lat, double lon) {
        t.lat = (float) lat;
        t.lon = (float) lon;
        t.positionLastUpdated = new Date();
    }
}
