/*
 * Tests of the passenger's favourite addresses that go through the slide menu's screen and dialog
 * and then check store.favoriteAddresses directly. Each test builds a PassengerFixture, logs in
 * its passenger and ends by stopping the host itself. The add helper fills the dialog's fields for
 * a Budapest address, and names reads the stored names in list order.
 */
package hu.ralsaza.besttaxi.passenger;

import static org.junit.Assert.assertEquals;

import backend.Store;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passenger's favourite addresses: the list of the slide menu's screen, add, edit, delete, and use in the order screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteAddressTest {

    @Test
    public void passengerAddsEditsDeletesAndUsesFavoriteAddresses() throws Exception {
        PassengerFixture f = new PassengerFixture();
        f.login(f.passenger.email);
        f.host.click("menuFavoriteAddressButton");
        add(f.host, "Otthon", "Váci utca", "5");
        add(f.host, "Munka", "Fő utca", "3");
        // Stored in the order they were added.
        assertEquals(Arrays.asList("Otthon", "Munka"), names(f.store));

        // Tapping a row opens the same dialog for editing; only the name is changed, so the
        // address stays Váci utca 5.
        f.host.click("Otthon");
        f.host.type("addressDialogFavNameEditText", "Itthon");
        f.host.click("Mentés");
        // A long click asks for deletion, confirmed with Igen.
        f.host.longClick("Munka");
        f.host.click("Igen");
        assertEquals(Arrays.asList("Itthon"), names(f.store));
        // The full address shown for the remaining entry includes the city and district along with
        // street and number.
        assertEquals("Budapest, V. kerület, Váci utca 5", f.host.text("favAddressFull"));

        // The order screen's load button lists them; the one picked becomes the start address.
        f.host.click("menuOrder");
        f.host.click("orderFromWhereLoadAddressButton");
        f.host.click("Itthon");
        // The picked favourite fills both the street and the house number fields of the start
        // address.
        assertEquals("Váci utca", f.host.text("orderFromWhereStreetEditText"));
        assertEquals("5", f.host.text("orderFromWhereHouseNrEditText"));
        f.host.stop();
    }

    @Test
    public void unknownOrDuplicateAddressIsRefusedWithTheBackendsCause() throws Exception {
        PassengerFixture f = new PassengerFixture();
        f.login(f.passenger.email);
        f.host.click("menuFavoriteAddressButton");
        add(f.host, "Otthon", "Váci utca", "5");
        // Reads the toasts shown so far and discards them, so each assertion below sees only the
        // toast of the add just before it.
        f.host.toasts();

        add(f.host, "Sehol", "Nincs utca", "1");
        // An address the backend cannot find is refused with the backend's own message.
        assertEquals(Arrays.asList("A cím nem található"), f.host.toasts());
        add(f.host, "Megint", "Váci utca", "5");
        // The same street and number as Otthon, under another name, is refused with the app's
        // duplicate message.
        assertEquals(Arrays.asList(f.host.app.getString(R.string.duplicate_fav_address)), f.host.toasts());
        assertEquals(Arrays.asList("Otthon"), names(f.store));
        f.host.stop();
    }

    /**
     * The city is always Budapest; name, street and number vary.
     */
    private static void add(AppHost host, String name, String street, String number) {
        host.click("favoriteAddressNewButton");
        host.type("addressDialogFavNameEditText", name);
        host.type("addressDialogCityEditText", "Budapest");
        host.type("addressDialogStreetEditText", street);
        host.type("addressDialogStreetNrEditText", number);
        host.click("Mentés");
    }

    private static List<String> names(Store store) {
        return store.favoriteAddresses.stream().map(a -> a.name).collect(Collectors.toList());
    }
}
