package hu.ralsaza.besttaxi.taxi;

import backend.Store;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.AppHost;

import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The preconditions of the driver's page jobs, set in the backend's store: a driver with a car (Skoda Octavia,
 * sedan, 2012, 4 seats, ABC-123), and routes. The driver logs in through the login screen with "demo", the
 * password the demo account has.
 */
final class TaxiFixture {

    final AppHost host;
    final Store store;
    final Store.Account driver;

    TaxiFixture() throws Exception {
        host = new AppHost();
        store = host.backend.store();
        driver = account("DRIVER", "Sofőr Sándor", "sofor@besttaxi.example", "301111111");
        driver.taxi = taxi(driver);
        driver.taxi.car = new Store.Car();
        driver.taxi.car.id = store.newId();
        driver.taxi.car.carType = 11L;
        driver.taxi.car.carMake = 1L;
        driver.taxi.car.year = 2012;
        driver.taxi.car.passengerNumber = 4;
        driver.taxi.car.licencePlateNumber = "ABC-123";
    }

    Store.Account account(String type, String name, String email, String phone) {
        Store.Account a = new Store.Account();
        a.id = store.newId();
        a.accountType = type;
        a.name = name;
        a.email = email;
        a.password = store.findByEmail("demo@besttaxi.example").password;
        a.phoneCountryCode = "+36";
        a.phoneNumberEnding = phone;
        a.activated = true;
        store.accounts.add(a);
        return a;
    }

    Store.Taxi taxi(Store.Account a) {
        Store.Taxi t = new Store.Taxi();
        t.id = store.newId();
        t.account = a;
        return t;
    }

    /** An ended route from the point, started the given minutes ago and ordered now. */
    Store.Route route(String street, double lat, double lon, int minutesAgo) {
        Store.Route r = new Store.Route();
        r.id = store.newId();
        r.status = "ENDED";
        r.startDate = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        r.addressFrom = new JsonObject();
        r.addressFrom.addProperty("street", street);
        r.addressFrom.addProperty("district", "V.");
        r.addressFrom.addProperty("lat", lat);
        r.addressFrom.addProperty("lon", lon);
        store.routes.add(r);
        return r;
    }

    void login() {
        host.launch();
        host.type("loginEmailET", driver.email);
        host.type("loginPasswordET", "demo");
        host.click("loginButton");
    }

    /** Lets the app run until the condition holds (results pass through threads of the app's own), 10 s at most. */
    void await(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
    }
}
