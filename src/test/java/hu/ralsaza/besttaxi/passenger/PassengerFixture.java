package hu.ralsaza.besttaxi.passenger;

import backend.Store;

import hu.ralsaza.besttaxi.AppHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The preconditions of the passenger's own screens, set in the backend's store: a passenger who logs in through the
 * login screen, drivers with a car and a picture, and the passenger's favourite and blocked taxis.
 */
final class PassengerFixture {

    final AppHost host;
    final Store store;
    final Store.Account passenger;

    PassengerFixture() throws Exception {
        host = new AppHost();
        store = host.backend.store();
        passenger = account("PASSENGER", "Kedvenc Kata", "kata@besttaxi.example", "301234567");
    }

    Store.Account account(String type, String name, String email, String phone) {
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

    /** An approved driver with a car; the profile picture is a real JPEG in the backend's picture store. */
    Store.Taxi taxi(String name, String plate, String phone) throws IOException {
        Store.Account driver = account("DRIVER", name, plate.toLowerCase() + "@besttaxi.example", phone);
        driver.picture = store.newId();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        store.pictures.put(driver.picture, jpeg.toByteArray());
        driver.taxi = new Store.Taxi();
        driver.taxi.id = store.newId();
        driver.taxi.account = driver;
        driver.taxi.car = new Store.Car();
        driver.taxi.car.id = store.newId();
        driver.taxi.car.licencePlateNumber = plate;
        driver.taxi.car.passengerNumber = 4;
        driver.taxi.car.year = 2012;
        return driver.taxi;
    }

    /** Puts the taxi on one of the passenger's lists (store.favoriteTaxis or store.blockedTaxis). */
    void list(List<Store.Favorite> list, Store.Taxi taxi) {
        Store.Favorite f = new Store.Favorite();
        f.id = store.newId();
        f.account = passenger;
        f.taxi = taxi;
        list.add(f);
    }

    void login(String email) {
        host.launch();
        host.type("loginEmailET", email);
        host.type("loginPasswordET", "demo");
        host.click("loginButton");
        host.toasts();
    }
}
