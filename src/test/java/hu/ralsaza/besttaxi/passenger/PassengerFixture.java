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
        passenger = host.account("PASSENGER", "Kedvenc Kata", "kata@besttaxi.example", "301234567");
    }

    /** An approved driver with a car; the profile picture is a real JPEG in the backend's picture store. */
    Store.Taxi taxi(String name, String plate, String phone) throws IOException {
        Store.Account driver = host.account("DRIVER", name, plate.toLowerCase() + "@besttaxi.example", phone);
        driver.picture = store.newId();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        store.pictures.put(driver.picture, jpeg.toByteArray());
        driver.taxi = host.taxi(driver);
        driver.taxi.car.licencePlateNumber = plate;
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
        host.login(email);
        host.toasts();
    }
}
