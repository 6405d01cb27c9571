package hu.ralsaza.besttaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.Store;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiPastOrderActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiRankActivity;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.services.TaxiTrackerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver menu's past routes: rankable and ended sections; a rankable one is rated from its row. */
@RunWith(RobolectricTestRunner.class)
public class DriverPastRoutesTest {

    /** TaxiBaseActivity's menu item of the past routes. */
    private static final String MENU_ITEM_TAXI_PAST_ORDER = "625";

    private final DriverFixture f;

    public DriverPastRoutesTest() throws Exception {
        f = new DriverFixture(false);
    }

    @After
    public void tearDown() {
        f.host.stop();
    }

    @Test
    public void pastRoutes() {
        f.route("ENDED");
        Store.Route rankable = f.route("RANKABLE");
        f.login();
        f.host.menu(MENU_ITEM_TAXI_PAST_ORDER);
        assertTrue(f.host.current() instanceof TaxiPastOrderActivity);
        f.host.find(f.host.app.getString(R.string.rankable_routes));
        f.host.find(f.host.app.getString(R.string.ended_routes));
        assertEquals("Utazás azonosító: " + rankable.id, f.host.text("routeListId"));
        // The second driver screen started the tracker service again: its network watch stays registered once.
        assertEquals(1, shadowOf(f.host.app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getName().startsWith(TaxiTrackerService.class.getName())).count());

        f.host.click("routeListRank");
        assertTrue(f.host.current() instanceof TaxiRankActivity);
        assertEquals(rankable.id, ((Route) f.host.current().getIntent().getParcelableExtra("routeToBeRanked")).getId().longValue());
    }
}
