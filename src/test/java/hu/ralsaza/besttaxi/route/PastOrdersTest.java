/*
 * Checks the past orders screen opened from the slide menu. It lists the passenger's rankable and
 * ended routes under separate headers and leaves out routes still waiting. The test first checks
 * the badge on the map page and then uses the rankable row to reach the rating screen. Every route
 * comes from the shared ride fixture.
 */
package hu.ralsaza.besttaxi.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Store;

import hu.ralsaza.besttaxi.activities.user.PastOrderActivity_;
import hu.ralsaza.besttaxi.activities.user.UserRankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slide menu's past orders: the rankable and the ended routes in two sections. */
@RunWith(RobolectricTestRunner.class)
public class PastOrdersTest {

    private RideFixture f;

    @Before
    public void start() throws Exception {
        f = new RideFixture();
    }

    @After
    public void stop() {
        f.host.stop();
    }

    @Test
    public void listsRankableAndEndedRoutes() {
        // One route of each kind: ended and rankable should appear, and the waiting one should
        // not.
        Store.Route ended = f.route("ENDED");
        Store.Route rankable = f.route("RANKABLE");
        f.route("WAITING");
        f.routesPage();
        // Back on the map page, the action bar's badge counts the rankable route.
        f.host.click("item1_button");
        assertTrue(f.host.screen(), f.host.screen().contains("BadgeView \"1\""));
        f.host.click("item1_button");
        f.host.click("menuPastRouteButton");
        assertTrue(f.host.current() instanceof PastOrderActivity_);
        String screen = f.host.screen();
        // The order of texts in the dumped screen shows the layout. For example, the rankable
        // header at 100, its route at 150, the ended header at 200 and the ended route at 250 pass
        // the check. Any header missing gives -1 and fails the first comparison.
        int rankableHeader = screen.indexOf("\"Értékelendő utak\"");
        int endedHeader = screen.indexOf("\"Lezárt utak\"");
        assertTrue(screen, 0 < rankableHeader && rankableHeader < screen.indexOf("Utazás azonosító: " + rankable.id)
                && screen.indexOf("Utazás azonosító: " + rankable.id) < endedHeader
                && endedHeader < screen.indexOf("Utazás azonosító: " + ended.id));
        // The waiting route's status text must not appear at all.
        assertEquals(screen, -1, screen.indexOf("Várakozik"));

        // A rankable one is rated from here too.
        f.host.click("Értékelendő");
        assertTrue(f.host.current() instanceof UserRankActivity);
    }
}
