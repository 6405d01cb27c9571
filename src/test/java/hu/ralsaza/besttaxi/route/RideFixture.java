package hu.ralsaza.besttaxi.route;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import backend.Store;

import com.parse.PushService;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.receiver.PushNotificationReceiver;

import java.time.Duration;
import java.util.List;

/**
 * The preconditions of the passenger's ride jobs, set in the backend's store: a passenger, an approved driver with a
 * car, and routes of the passenger given to that driver. The passenger logs in through the login screen; pushes the
 * backend sends reach the app as the push service delivers them.
 */
final class RideFixture {

    final AppHost host;
    final Store store;
    final Store.Account passenger;
    final Store.Account driver;

    RideFixture() throws Exception {
        host = new AppHost();
        store = host.backend.store();
        passenger = host.account("PASSENGER", "Utas Ubul", "utas@besttaxi.example", "302222222");
        driver = host.approvedDriver("Sofőr Sándor", "sofor@besttaxi.example", "301111111");
        driver.taxi.car.licencePlateNumber = "ABC-123";
    }

    /** A route of the passenger given to the driver, as the backend's dispatch gives an order. */
    Store.Route route(String status) {
        return host.route(passenger, driver.taxi, status);
    }

    /** Logs the passenger in and opens the routes page (the action bar's right button). */
    void routesPage() {
        host.login(passenger.email);
        host.click("item2");
        host.toasts();
    }

    /** The passenger's route poll, when its 15 s timer comes. */
    void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        host.settle();
    }

    /** Delivers the backend's pushes to the passenger as the push service does: a broadcast to the app's receiver. */
    void deliverPushes() {
        for (Store.Push push : store.pushes) {
            if (push.channel.equals("bt_" + passenger.id) && PushService.getSubscriptions(host.app).contains(push.channel)) {
                host.app.sendBroadcast(new Intent(PushNotificationReceiver.ACTION)
                        .putExtra(PushNotificationReceiver.PARSE_JSON_CHANNEL_KEY, push.channel)
                        .putExtra(PushNotificationReceiver.PARSE_EXTRA_DATA_KEY, push.json));
                store.pushes.remove(push);
            }
        }
        host.settle();
    }

    /** Scrolls the list that shows a row to the item with the text, as a finger does, and taps it. */
    void pick(String shownRow, String item) {
        ListView list = (ListView) host.find(shownRow).getParent();
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.setSelection(i);
            }
        }
        host.settle();
        host.click(item);
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
