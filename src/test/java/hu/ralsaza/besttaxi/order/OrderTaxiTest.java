/*
 * Robolectric tests drive the passenger's order screen through AppHost, by view id name or by
 * visible text, and then check the backend Store's routes list directly instead of reading it back
 * through the app. JUnit creates a new instance for each test method, so each test gets its own
 * AppHost and store from the constructor, and tearDown stops that host. The tests that need a
 * passenger, drivers or routes put them into the store before host.login, so the screens find them
 * once the passenger is logged in. workingDriver supplies the one taxi that can be found near the
 * default position.
 */
package hu.ralsaza.besttaxi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.Store;

import com.androidmapsextensions.Marker;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.registation.UserRegistrationActivity;
import hu.ralsaza.besttaxi.activities.user.TaxiListActivity;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A passenger orders a taxi from the order screen: the start address comes from the device's position, the
 * backend gives the route to a working driver near it. The device is at the default position (Budapest, I.).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTaxiTest {

    /**
     * One host per test instance; store is the backend's live data, which the app changes and the
     * assertions read.
     */
    private final AppHost host;
    private final Store store;

    public OrderTaxiTest() throws Exception {
        host = new AppHost();
        store = host.backend.store();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the host is stopped whichever way the test ends.
        host.stop();
    }

    /** An approved driver with a six-seat car, at work at the given position. */
    private Store.Taxi workingDriver(float lat, float lon) {
        Store.Account d = host.approvedDriver("Taxi Tamás", "taxi@besttaxi.example", null);
        // Six seats match the six-passenger choice (orderPassNr6RadioButton) in
        // ordersClosestAndFromTheList, whose route is expected to get this taxi.
        d.taxi.car.passengerNumber = 6;
        d.taxi.lat = lat;
        d.taxi.lon = lon;
        // Stamped now and marked working. The tests expect this taxi to be found at
        // 47.4985/19.0350 near the default position, but not at 47.5960/19.3550, about 25 km away.
        d.taxi.positionLastUpdated = new Date();
        d.taxi.working = true;
        return d.taxi;
    }


    /**
     * Resolved through the app, so the assertions compare against the same resource text the
     * screens show.
     */
    private String string(int id) {
        return host.app.getString(id);
    }

    @Test
    public void ordersClosestAndFromTheList() {
        Store.Account passenger = host.account("PASSENGER", "Utas Ubul", "utas@besttaxi.example", null);
        Store.Taxi taxi = workingDriver(47.4985f, 19.0350f);
        host.login("utas@besttaxi.example");
        // The start street is filled in from the device's default position before the passenger
        // types anything.
        assertEquals("Attila út", host.text("orderFromWhereStreetEditText"));
        host.click("actionBarTitle");
        // Tapping the title shows how many free taxis are in range; the one working driver is
        // counted.
        assertNotNull(host.find("1 szabad taxi 5 km-es körzetben"));

        host.type("orderFromWhereHouseNrEditText", "12");
        host.click("orderPassNr6RadioButton");
        host.type("orderCommentEditText", "két bőrönd");
        host.click("orderOrderButton");
        // The summary screen's button places the order; by default the backend picks the closest
        // taxi (orderType CLOSEST).
        host.click("orderSummaryPickMeButton");
        assertTrue(host.toasts().contains(string(R.string.route_ordered)));
        // After a successful order the main screen's pager moves to the route page.
        assertEquals(UserMainActivity.USER_ROUTE_FRAGMENT_POS, ((UserMainActivity) host.current()).userMainViewPager.getCurrentItem());
        // Routes are kept in creation order, so index 0 is this first order and index 1 the second
        // one below.
        Store.Route closest = store.routes.get(0);
        assertEquals("WAITING", closest.status);
        assertEquals("CLOSEST", closest.orderType);
        assertEquals(passenger, closest.passenger);
        assertEquals(taxi, closest.taxi);
        assertEquals("Attila út", Store.str(closest.addressFrom, "street"));
        assertEquals("12", Store.str(closest.addressFrom, "streetNumber"));
        assertEquals(Integer.valueOf(6), closest.passengerNumber);
        assertEquals("két bőrönd", closest.comment);

        host.back();
        host.click("orderOrderButton");
        // A second order is placed while the first is still WAITING, and a yes/no dialog is
        // answered yes before the summary appears.
        host.click(string(R.string.yes));
        host.click("orderSummaryTaxiManualRadioButton");
        host.click("orderSummaryPickMeButton");
        // Choosing the taxi by hand opens the list of taxis instead of assigning one; tapping the
        // driver's name places the order.
        assertTrue(host.current() instanceof TaxiListActivity);
        host.click("Taxi Tamás");
        assertTrue(host.current() instanceof UserMainActivity);
        assertTrue(host.toasts().contains(string(R.string.route_ordered)));
        Store.Route listed = store.routes.get(1);
        assertEquals("WAITING", listed.status);
        assertEquals("LIST", listed.orderType);
        assertEquals(taxi, listed.taxi);
    }

    @Test
    public void acceptedTaxisStayOnTheMapWhenItIsRedrawn() {
        Store.Account passenger = host.account("PASSENGER", "Utas Ubul", "utas@besttaxi.example", null);
        // Both routes are ACCEPTED, so both taxis are drawn on the passenger's map without any
        // order being placed.
        host.route(passenger, workingDriver(47.4985f, 19.0350f), "ACCEPTED");
        Store.Taxi second = host.approvedDriver("Második Márk", "masodik@besttaxi.example", null).taxi;
        second.lat = 47.4990f;
        second.lon = 19.0380f;
        host.route(passenger, second, "ACCEPTED");
        host.login("utas@besttaxi.example");
        // Sorted titles make the check independent of the order in which markers are added.
        assertEquals(List.of("Második Márk", "Taxi Tamás"), taxiMarkers());
        // The passenger walks on: the map is redrawn at the new position
        host.setLocation(47.4990, 19.0410);
        // settle lets the location change and the redraw it causes finish before the markers are
        // read again.
        host.settle();
        assertEquals(List.of("Második Márk", "Taxi Tamás"), taxiMarkers());
    }

    /** The titles of the taxi markers on the order map, sorted. */
    private List<String> taxiMarkers() {
        // Markers without a title are dropped, so only the titled taxi markers are compared.
        return host.markers().stream().map(Marker::getTitle).filter(Objects::nonNull).sorted().collect(Collectors.toList());
    }

    @Test
    public void noTaxiInRange() {
        host.account("PASSENGER", "Utas Ubul", "utas@besttaxi.example", null);
        // Gödöllő, some 25 km away
        workingDriver(47.5960f, 19.3550f);
        host.login("utas@besttaxi.example");
        host.click("orderOrderButton");
        host.click("orderSummaryPickMeButton");
        // The summary's order finds no taxi in range: the app shows its no-taxi text and the
        // backend stores no route.
        assertNotNull(host.find(string(R.string.no_taxi_found)));
        assertTrue(store.routes.isEmpty());
    }

    @Test
    public void demoAccountIsAskedToRegister() {
        // The demo account is not created here; the store already holds it, and the order attempt
        // ends in a registration offer instead of a route.
        host.login("demo@besttaxi.example");
        host.click("orderOrderButton");
        host.click("orderSummaryPickMeButton");
        host.click(string(R.string.demo_register_button));
        assertTrue(host.current() instanceof UserRegistrationActivity);
        assertTrue(store.routes.isEmpty());
    }
}
