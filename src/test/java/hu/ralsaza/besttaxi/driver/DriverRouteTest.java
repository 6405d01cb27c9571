package hu.ralsaza.besttaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.Store;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.core.preferences.PreferenceClient_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A working driver gets a passenger's route through the poll, sees the passenger's record, accepts it (credit set
 * by the test), navigates, calls the passenger, reports "I'm here" and meets the passenger.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRouteTest {

    private final DriverFixture f;

    public DriverRouteTest() throws Exception {
        f = new DriverFixture(false);
    }

    @After
    public void tearDown() {
        f.host.stop();
    }

    @Test
    public void acceptAndCarryOutARoute() {
        // The passenger's record: one earlier ride, rated 4 by a driver
        f.route("ENDED");
        Store.Rank earlier = new Store.Rank();
        earlier.to = f.passenger;
        earlier.rank = 4;
        earlier.comment = "Pontos volt";
        f.store.ranks.add(earlier);
        f.driver.credit = 1;
        f.login();
        f.host.click("taxiWorkButton");
        Store.Route route = f.route("WAITING");
        f.poll();
        assertEquals("Utas Ulla", f.host.text("routeListId"));
        f.host.click("Utas Ulla");
        assertEquals("1", f.host.text("passengerSuccessRouteCount"));
        assertEquals("Pontos volt", f.host.text("passengerCommentTextView1"));

        f.host.click("routeListTopImageButton");
        assertEquals("ACCEPTED", route.status);
        assertEquals(0, f.driver.credit);
        assertEquals(route.id, PreferenceClient_.getInstance_(f.host.app).getDefaultPreferences().backupTaxiRouteValueSync().getId().longValue());
        // The last credit is spent: the driver is warned, and offered a navigation app
        assertNotNull(f.host.find(f.host.app.getString(R.string.barely_enough_credit)));
        f.host.click("Google Navigation");
        assertEquals("google.navigation:q=47.4935,19.0526", f.host.outside().getDataString());
        f.host.click(f.host.app.getString(R.string.suspend_confirm));
        assertEquals("Utas Ulla", f.host.text("taxiPickUserNameTextView"));
        assertEquals("Értékelés: 4 (1)", f.host.text("taxiPickUserRanktTextView"));

        f.host.click("taxiPickPhoneButton");
        assertEquals(Intent.ACTION_DIAL, f.host.outside().getAction());
        assertEquals("tel:+36302222222", f.host.outside().getDataString());
        f.host.click("taxiPickImHereButton");
        assertTrue(f.store.pushes.stream().anyMatch(p -> p.channel.equals("bt_" + f.passenger.id) && p.json.contains("ARRIVED")));
        f.host.click("taxiPickMeetButton");
        assertEquals("RANKABLE", route.status);
        assertFalse(f.host.current().findViewById(R.id.taxiPickLinearLayout).isShown());
    }
}
