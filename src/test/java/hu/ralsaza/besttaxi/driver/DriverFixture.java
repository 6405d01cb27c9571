package hu.ralsaza.besttaxi.driver;

import backend.Store;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.AppHost;

import java.util.Date;
import java.util.function.BooleanSupplier;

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
        driver = account("DRIVER", "Sofőr Sándor", "sofor@besttaxi.example", "301111111");
        driver.picture = 1L;
        driver.taxi = new Store.Taxi();
        driver.taxi.id = store.newId();
        driver.taxi.account = driver;
        driver.taxi.permitPicture = 2L;
        driver.taxi.hasPos = hasPos;
        driver.taxi.car = new Store.Car();
        driver.taxi.car.id = store.newId();
        driver.taxi.car.picture = 3L;
        driver.taxi.car.passengerNumber = 4;
        passenger = account("PASSENGER", "Utas Ulla", "utas@besttaxi.example", "302222222");
    }

    private Store.Account account(String type, String name, String email, String phone) {
        Store.Account a = new Store.Account();
        a.id = store.newId();
        a.accountType = type;
        a.name = name;
        a.email = email;
        // The password "demo", as the demo account has it
        a.password = store.findByEmail("demo@besttaxi.example").password;
        a.phoneCountryCode = "+36";
        a.phoneNumberEnding = phone;
        a.activated = true;
        store.accounts.add(a);
        return a;
    }

    /** A route of the passenger from Váci utca 5 given to the driver, as the backend's dispatch gives an order. */
    Store.Route route(String status) {
        Store.Route r = new Store.Route();
        r.id = store.newId();
        r.passenger = passenger;
        r.taxi = driver.taxi;
        r.status = status;
        r.orderType = "CLOSEST";
        r.paymentType = "CASH";
        r.comment = "A kapu előtt várok";
        JsonObject from = new JsonObject();
        from.addProperty("street", "Váci utca");
        from.addProperty("streetNumber", "5");
        r.addressFrom = store.resolve(from);
        r.startDate = new Date();
        r.meetDate = status.equals("RANKABLE") || status.equals("ENDED") ? new Date() : null;
        store.routes.add(r);
        return r;
    }

    void login() {
        host.launch();
        host.type("loginEmailET", driver.email);
        host.type("loginPasswordET", "demo");
        host.click("loginButton");
    }

    /** Lets the app run until the condition holds (the service's timers run on threads of their own), 10 s at most. */
    void await(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
    }

    /** The route poll the tracker service runs every 30 s (its own request, sent now). */
    void poll() {
        host.tracker.get().getAllRoute();
        host.settle();
    }
}
