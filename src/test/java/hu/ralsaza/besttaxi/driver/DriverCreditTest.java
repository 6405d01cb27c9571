/*
 * Logs in as the fixture's driver, who has no credit, starts work, lets a poll fetch a waiting
 * route, then taps the route list's top button and checks that a not-enough-credit message shows
 * while the route stays waiting, credit stays zero, no push is sent and the passenger's row
 * remains.
 */
package hu.ralsaza.besttaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.Store;

import hu.ralsaza.besttaxi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backend's credit check: a driver who has bought no credit cannot accept a route. */
@RunWith(RobolectricTestRunner.class)
public class DriverCreditTest {

    private final DriverFixture f;

    public DriverCreditTest() throws Exception {
        // False sets the taxi's hasPos flag off.
        f = new DriverFixture(false);
    }

    @After
    public void tearDown() {
        f.host.stop();
    }

    @Test
    public void acceptWithoutCreditIsRefused() {
        f.login();
        f.host.click("taxiWorkButton");
        Store.Route route = f.route("WAITING");
        // The route exists only in the store until this poll brings it into the list.
        f.poll();
        f.host.click("routeListTopImageButton");
        assertNotNull(f.host.find(f.host.app.getString(R.string.not_enough_credit)));
        assertEquals("WAITING", route.status);
        assertEquals(0, f.driver.credit);
        assertTrue(f.store.pushes.isEmpty());
        assertEquals("Utas Ulla", f.host.text("routeListId"));
    }
}
