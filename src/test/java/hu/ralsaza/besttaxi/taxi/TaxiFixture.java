package hu.ralsaza.besttaxi.taxi;

import backend.Store;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.AppHost;

import java.util.Date;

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
        driver = host.account("DRIVER", "Sofőr Sándor", "sofor@besttaxi.example", "301111111");
        driver.taxi = host.taxi(driver);
        driver.taxi.car.carType = 11L;
        driver.taxi.car.carMake = 1L;
        driver.taxi.car.year = 2012;
        driver.taxi.car.licencePlateNumber = "ABC-123";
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
        host.login(driver.email);
    }
}
