/*
 * Puts a rankable route in the store, logs the driver in and opens the rating screen from the
 * route list's top button. A first tap on rate with no stars must show the missing-rank toast and
 * leave the route unrated. Four stars and a comment are then saved on the store's route, and the
 * driver is back on the main screen.
 */
package hu.ralsaza.besttaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.Store;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiRankActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A finished route is rated from the route list: one bar and a comment; a bar left at 0 is refused. */
@RunWith(RobolectricTestRunner.class)
public class DriverRankTest {

    private final DriverFixture f;

    public DriverRankTest() throws Exception {
        f = new DriverFixture(false);
    }

    @After
    public void tearDown() {
        f.host.stop();
    }

    @Test
    public void rateThePassenger() {
        Store.Route route = f.route("RANKABLE");
        f.login();
        f.host.click("routeListTopImageButton");
        assertTrue(f.host.current() instanceof TaxiRankActivity);
        f.host.find("Utas Ulla");
        // Drains the toasts left by login and screen changes, so index 0 below is the rating's own
        // toast.
        f.host.toasts();
        f.host.click("taxiRankButton");
        assertEquals(f.host.app.getString(R.string.rank_missing_error), f.host.toasts().get(0));
        // driverRank is still null, so the refused tap changed nothing in the store.
        assertNull(route.driverRank);

        f.host.star("taxiUserRankRateBar", 4);
        f.host.type("taxiRankComment", "Kedves utas");
        f.host.click("taxiRankButton");
        // A delta of zero: four whole stars must arrive as exactly 4.
        assertEquals(4f, route.driverRank.rank, 0f);
        assertEquals("Kedves utas", route.driverRank.comment);
        assertTrue(f.host.current() instanceof TaxiMainActivity);
    }
}
