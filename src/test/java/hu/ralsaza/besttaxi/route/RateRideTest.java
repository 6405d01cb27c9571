/*
 * Checks the rating screen of a rankable route, opened from its row on the routes page. Setup
 * creates the route, opens the page and checks that the screen shows the route's driver before
 * each test runs. A rating needs all four bars set. Once saved, it stores the comment and the mean
 * of the bars on the route, and the route leaves the page and the badge. The same screen adds the
 * taxi to favourites or blocks it, each at most once.
 */
package hu.ralsaza.besttaxi.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.Store;

import hu.ralsaza.besttaxi.activities.user.UserMainActivity_;
import hu.ralsaza.besttaxi.activities.user.UserRankActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A rankable route is rated on its own screen, where its taxi is also added to favourites or blocked. */
@RunWith(RobolectricTestRunner.class)
public class RateRideTest {

    private RideFixture f;
    /**
     * The route that the fixture created; its rank is read after saving.
     */
    private Store.Route route;

    @Before
    public void start() throws Exception {
        f = new RideFixture();
        route = f.route("RANKABLE");
        f.routesPage();
        // The row's status shows the rankable state before the rank button is used.
        assertEquals("Értékelendő", f.host.text("routeListStatusTextView"));
        f.host.click("routeListRank");
        assertTrue(f.host.current() instanceof UserRankActivity);
        assertEquals("Sofőr Sándor", f.host.text("userRankTaxiNameTextView"));
    }

    @After
    public void stop() {
        f.host.stop();
    }

    @Test
    public void ratesTheRide() {
        // Sets four bars to 4, 5, 3 and 2 stars.
        f.host.star("userRankSpeedRateBar", 4);
        f.host.star("userRankAccuracyRateBar", 5);
        f.host.star("userRankKindnessRateBar", 3);
        f.host.star("userRankCarRateBar", 2);
        f.host.type("userRankComment", "Gyors volt");
        f.host.click("userRankButton");
        Store.Rank rank = route.passengerRank;
        assertEquals("Gyors volt", rank.comment);
        // The stored rank is the plain mean of the four bars: (4+5+3+2)/4 = 3.5, compared exactly.
        assertEquals((4 + 5 + 3 + 2) / 4f, rank.rank, 0);
        assertEquals(List.of("Köszönjük az értékelést!"), f.host.toasts());
        // Rated, the route leaves the routes page.
        assertTrue(f.host.current() instanceof UserMainActivity_);
        assertEquals(f.host.screen(), -1, f.host.screen().indexOf("routeListStatusTextView"));
        // Back on the map page, the action bar's badge counts no rankable route.
        f.host.click("item1_button");
        // With no rankable route left, the badge shows a dash instead of a count.
        assertTrue(f.host.screen(), f.host.screen().contains("BadgeView \"-\""));
    }

    @Test
    public void aBarLeftAtZeroIsRefused() {
        f.host.star("userRankSpeedRateBar", 4);
        f.host.star("userRankAccuracyRateBar", 5);
        f.host.star("userRankKindnessRateBar", 3);
        // The car bar is never touched, so it stays at zero and the rating is refused.
        f.host.click("userRankButton");
        assertEquals(List.of("Add meg az értékelést!"), f.host.toasts());
        // A refused rating stores nothing on the route.
        assertNull(route.passengerRank);
        assertTrue(f.host.current() instanceof UserRankActivity);
    }

    @Test
    public void theTaxiIsAddedToFavouritesOrBlockedOnce() {
        f.host.click("userTaxiToFavoritesButton");
        f.host.click("userTaxiToFavoritesButton");
        // The second tap is refused with a message, so favourites are not duplicated.
        assertEquals(List.of("Sikeres mentés", "Ez a taxi már a kedvenceid között van!"), f.host.toasts());
        f.host.click("userTaxiToDenyButton");
        f.host.click("userTaxiToDenyButton");
        assertEquals(List.of("A taxit letiltottad", "Ez a taxi már le van tiltva!"), f.host.toasts());
        // Blocking twice still leaves exactly one blocked entry.
        assertEquals(1, f.store.blockedTaxis.size());
        // A blocked taxi is no favourite any more.
        assertEquals(0, f.store.favoriteTaxis.size());
    }
}
