package hu.ralsaza.besttaxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.Store;

import com.androidmapsextensions.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;

import hu.ralsaza.besttaxi.activities.user.FavoriteTaxiActivity;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.SpringImageDownloader;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passenger's favourite and blocked taxis, a taxi's profile, and the call-driver dialog of an accepted ride. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTaxiTest {

    @Test
    public void passengerUnfavouritesAndUnblocksTaxis() throws Exception {
        PassengerFixture f = new PassengerFixture();
        f.list(f.store.favoriteTaxis, f.taxi("Kedves Károly", "FAV-111", "301111111"));
        Store.Taxi noCar = f.taxi("Autótlan Aladár", "NOC-333", "303333333");
        noCar.car = null;
        f.list(f.store.favoriteTaxis, noCar);
        f.list(f.store.blockedTaxis, f.taxi("Goromba Géza", "BLK-222", "302222222"));
        f.login(f.passenger.email);
        f.host.click("menuFavoritesTaxiButton");

        f.host.longClick("Kedves Károly");
        f.host.click("Igen");
        assertEquals(1, f.store.favoriteTaxis.size());
        // The taxi without a car takes the removed one's row, and shows no car
        assertEquals("", f.host.text("taxiListItemCarTextView"));
        f.host.longClick("Goromba Géza");
        f.host.click("Igen");
        assertTrue(f.store.blockedTaxis.isEmpty());
        f.host.stop();
    }

    @Test
    public void taxiProfileWithItsPictureRemovesTheFavourite() throws Exception {
        PassengerFixture f = new PassengerFixture();
        Store.Taxi taxi = f.taxi("Kedves Károly", "FAV-111", "301111111");
        f.list(f.store.favoriteTaxis, taxi);
        f.login(f.passenger.email);
        f.host.click("menuFavoritesTaxiButton");
        // The row's picture comes from /picture/getMini, which the backend serves to a logged-in session only.
        String mini = BestTaxiRequestUrlFactory.getInstance(f.host.app).getMiniPictureUrl(taxi.account.picture.intValue());
        for (int i = 0; i < 300 && !ImageLoader.getInstance().getMemoryCache().keys().toString().contains(mini); i++) {
            f.host.settle();
        }
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().toString().contains(mini));
        // The session goes to the app's backend host only: the same picture under another host name gets none.
        String elsewhere = mini.replace("127.0.0.1", "localhost");
        assertThrows(IOException.class, () -> new SpringImageDownloader(f.host.app).getStream(elsewhere, null));

        f.host.click("Kedves Károly");
        assertEquals("FAV-111", f.host.text("taxiUserLPNTextView"));
        f.host.click("userTaxiToFavoritesButton");
        assertTrue(f.store.favoriteTaxis.isEmpty());
        assertTrue(f.host.current() instanceof FavoriteTaxiActivity);
        f.host.stop();
    }

    @Test
    public void callDriverDialogOfAnAcceptedRideDialsTheDriver() throws Exception {
        PassengerFixture f = new PassengerFixture();
        Store.Taxi taxi = f.taxi("Kedves Károly", "FAV-111", "301111111");
        taxi.lat = 47.494f;
        taxi.lon = 19.05f;
        Store.Route r = f.host.route(f.passenger, taxi, "ACCEPTED");
        f.login(f.passenger.email);
        // The passenger walks off: the start marker follows, and the taxi's marker, drawn anew, still opens its ride.
        f.host.setLocation(47.5, 19.045);
        f.host.settle();
        assertTrue(f.host.markers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - 47.5) < 0.0001));

        for (Marker m : f.host.markers()) {
            if ("Kedves Károly".equals(m.getTitle())) {
                f.host.clickInfoWindow(m);
            }
        }
        assertEquals("Kedves Károly", f.host.text("taxiUserNameTextView"));
        f.host.click("taxiPhoneCallButton");
        assertEquals(Intent.ACTION_DIAL, f.host.outside().getAction());
        assertEquals("tel:+36 301111111", f.host.outside().getDataString());
        f.host.stop();
    }
}
