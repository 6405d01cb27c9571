/*
 * Runs the driver app against the fixture's backend store. A route already accepted is put in the
 * store, then the driver logs in and starts work. The driver rejects the route with the not-there
 * reason. The test then checks three things: the stored route's status and cause, a push to the
 * passenger's channel, and that the pick panel is hidden.
 */
package hu.ralsaza.besttaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Store;

import hu.ralsaza.besttaxi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passenger of an accepted route is not there: the driver says so and the route is suspended. */
@RunWith(RobolectricTestRunner.class)
public class DriverNotThereTest {

    private final DriverFixture f;

    public DriverNotThereTest() throws Exception {
        f = new DriverFixture(false);
    }

    @After
    public void tearDown() {
        f.host.stop();
    }

    @Test
    public void passengerNotThere() {
        // The route is put in the store before login, and the returned store object is read at the
        // end to see what the backend changed.
        Store.Route route = f.route("ACCEPTED");
        f.login();
        f.host.click("taxiWorkButton");
        assertEquals("Utas Ulla", f.host.text("taxiPickUserNameTextView"));
        f.host.click("taxiPickRejectButton");
        f.host.click(f.host.app.getString(R.string.reject_dialog_button_not_there));
        assertEquals("SUSPENDED", route.status);
        assertEquals("NOT_THERE", route.suspendCause);
        // The passenger's channel is "bt_" plus the passenger id, and the push JSON only has to
        // contain the new status.
        assertTrue(f.store.pushes.stream().anyMatch(p -> p.channel.equals("bt_" + f.passenger.id) && p.json.contains("SUSPENDED")));
        // isShown is false when the view or any parent is not visible, so this checks the pick
        // panel is gone from the screen.
        assertFalse(f.host.current().findViewById(R.id.taxiPickLinearLayout).isShown());
    }
}
