package hu.ralsaza.besttaxi.driver;

import backend.Store;

import hu.ralsaza.besttaxi.AppHost;


/**
 * The preconditions of the driver's jobs, set in the backend's store: an approved driver (profile, car and permit
 * pictures there) without credit, a passenger, and routes the backend offers the driver. The driver logs in through
 * the login screen.
 */
final class DriverFixture {

    final AppHost host;
    final Store store;
    final Store.Account driver;
    final Store.Account passenger;

    DriverFixture(boolean hasPos) throws Exception {
        host = new AppHost();
        store = host.backend.store();
        driver = host.approvedDriver("Sofőr Sándor", "sofor@besttaxi.example", "301111111");
        driver.taxi.hasPos = hasPos;
        passenger = host.account("PASSENGER", "Utas Ulla", "utas@besttaxi.example", "302222222");
    }

    /** A route of the passenger given to the driver, as the backend's dispatch gives an order. */
    Store.Route route(String status) {
        return host.route(passenger, driver.taxi, status);
    }

    void login() {
        host.login(driver.email);
    }

    /** The route poll the tracker service runs every 30 s (its own request, sent now). */
    void poll() {
        host.tracker.get().getAllRoute();
        host.settle();
    }
}
