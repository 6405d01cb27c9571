package hu.ralsaza.besttaxi.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Store;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passenger follows own routes on the routes page, cancels one, and confirms a suspension. */
@RunWith(RobolectricTestRunner.class)
public class FollowCancelTest {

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
    public void followsTheRouteUntilAcceptedAndCancelsIt() {
        Store.Route route = f.route("WAITING");
        f.routesPage();
        assertEquals("Várakozik", f.host.text("routeListStatusTextView"));
        assertEquals("Még nincs taxi", f.host.text("routeListTaxiUserName"));

        // The driver accepts; the page's poll brings the news.
        route.status = "ACCEPTED";
        f.poll();
        assertEquals("Elfogadva", f.host.text("routeListStatusTextView"));
        assertEquals("Sofőr Sándor", f.host.text("routeListTaxiUserName"));

        // A tap on the row opens its details.
        f.host.click("routeListStatusTextView");
        assertEquals("A kapu előtt várok", f.host.text("routeListCommentTextView"));

        // Storno asks first, warning that the taxi is on its way.
        f.host.click("routeListReject");
        // The screen turns while it asks.
        f.host.current().recreate();
        f.host.settle();
        f.host.find("A taxi már elfogadta az utat és úton van hozzád. Biztosan lemondod?");
        f.host.click("Igen");
        assertEquals("SUSPENDED", route.status);
        assertEquals("STORNOED", route.suspendCause);
        assertEquals(List.of("Törölve"), f.host.toasts());
        assertFalse(f.host.screen(), f.host.screen().contains("routeListStatusTextView"));
    }

    @Test
    public void aRouteThatCanNoLongerBeCancelledSaysSo() {
        Store.Route route = f.route("WAITING");
        f.routesPage();
        // Meanwhile the driver has picked the passenger up.
        route.status = "RANKABLE";
        f.host.click("routeListReject");
        f.host.find("Biztosan lemondod az utat?");
        f.host.click("Igen");
        assertEquals("RANKABLE", route.status);
        assertEquals(List.of("Ez az út már nem mondható le!"), f.host.toasts());
    }

    @Test
    public void aSuspensionShowsItsCauseAndIsConfirmed() {
        Store.Route route = f.route("SUSPENDED");
        route.suspendCause = "NOT_THERE";
        route.confirmBy = "PASSENGER";
        f.routesPage();
        assertTrue(f.host.screen(), f.host.screen().contains("A taxis nem talált a megadott helyen."));
        f.host.click("Rendben");
        assertEquals("ENDED", route.status);
        assertEquals(List.of("Sikeres mentés"), f.host.toasts());
    }
}
