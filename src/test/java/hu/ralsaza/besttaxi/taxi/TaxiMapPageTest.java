package hu.ralsaza.besttaxi.taxi;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.androidmapsextensions.Marker;

import hu.ralsaza.besttaxi.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver's map page: the routes of the last hour as markers by age (13 = last quarter, 12 = half hour,
 * 11 = hour, older ones removed), the traffic cameras in view (14) switched by their radio button, the map kept
 * over a pause, and the map following the taxi until the driver taps the follow banner.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiMapPageTest {

    @Test
    public void routesOfTheLastHourByAgeCamerasAndFollowMe() throws Exception {
        TaxiFixture f = new TaxiFixture();
        f.route("Váci utca", 47.49, 19.05, 5);
        f.route("Andrássy út", 47.50, 19.06, 20);
        f.route("Rákóczi út", 47.51, 19.07, 45);
        f.route("Bartók Béla út", 47.48, 19.04, 70);
        // At the camera "Hungária körút - Kerepesi út"
        f.host.setLocation(47.5005, 19.0965);
        f.login();

        f.host.swipe("taxiMainViewPager", 1);
        // The service's map timer ticks at once when started: ROUTELASTHOUR and CAMERAGETALL
        f.host.tracker.get().stopRouteLastHourTracking();
        f.host.tracker.get().startRouteLastHourTracking();
        Set<String> routes = set("47.4900,19.0500 13", "47.5000,19.0600 12", "47.5100,19.0700 11");
        Set<String> all = set("47.4900,19.0500 13", "47.5000,19.0600 12", "47.5100,19.0700 11", "47.5005,19.0965 14");
        f.host.await(() -> markers(f).equals(all));
        assertEquals(all, markers(f));

        f.host.click("taxi_map_show_camera");
        assertEquals(routes, markers(f));
        f.host.click("taxi_map_show_camera");
        assertEquals(all, markers(f));

        // Paused under another window without being stopped, then resumed, the map is there again
        f.host.pauseAndResume();
        f.host.settle();
        assertEquals(all, markers(f));

        // Following: the map moves with the taxi and shows the camera "Váci út - Dózsa György út" it comes to
        assertEquals("A térkép követi a taxit", f.host.text("taxiMapFollowingTextView"));
        f.host.setLocation(47.5170, 19.0660);
        f.host.await(() -> markers(f).contains("47.5170,19.0660 14"));
        assertEquals(5, markers(f).size());
        // and the camera "Fehérvári út - Október huszonharmadika utca" after it
        f.host.setLocation(47.4735, 19.0480);
        f.host.await(() -> markers(f).contains("47.4735,19.0480 14"));
        assertEquals(6, markers(f).size());

        // Tapped, the banner says so and folds away
        f.host.click("taxiMapFollowingLinearLayout");
        assertEquals("A térkép nem követi a taxit", ((TextView) f.host.current().findViewById(R.id.taxiMapFollowingTextView)).getText());
        f.host.setLocation(47.4775, 19.0905);
        f.host.settle();
        assertEquals(6, markers(f).size());
        f.host.stop();
    }

    private static Set<String> markers(TaxiFixture f) {
        Set<String> markers = new HashSet<>();
        for (Marker m : f.host.markers()) {
            markers.add(String.format("%.4f,%.4f %s", m.getPosition().latitude, m.getPosition().longitude, m.getData()));
        }
        return markers;
    }

    private static Set<String> set(String... markers) {
        return new HashSet<>(Arrays.asList(markers));
    }
}
