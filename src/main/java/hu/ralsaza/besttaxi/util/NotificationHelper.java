/*
 * Posts the app's status bar notifications and plays its ring sound. Three showNotification
 * overloads each build an intent for AlertActivity_ that carries the raw message, wrap it in a
 * PendingIntent with one fixed request code, and post it under one notification id. Each new
 * notification therefore replaces the previous one along with its extras. The text shown is a
 * string resource chosen from the message, not the message itself. The ring plays when the
 * application-wide shown flag is off, which this class then sets, or when enforceSound is TRUE. A
 * separate ongoing notification marks that the taxi is at work until it is hidden.
 */
package hu.ralsaza.besttaxi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.AlertActivity;
import hu.ralsaza.besttaxi.activities.core.AlertActivity_;
import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity_;
import hu.ralsaza.besttaxi.domain.BroadcastMessage;

import java.util.List;

public class NotificationHelper {

    /**
     * Request code shared by every alert PendingIntent. Together with FLAG_UPDATE_CURRENT, it
     * makes all alerts reuse one PendingIntent whose extras are overwritten each time.
     */
    public static int NOTIFICATION_DEFAULT_REQUEST_CODE = 14124199;
    /**
     * Single id for every alert notification, so notify replaces the one already posted instead of
     * stacking a new one.
     */
    private static int NOTI_ID = 13141;
    /**
     * Push codes recognised by getPushMessageStringResource. A message must match one exactly,
     * case included.
     */
    private static final String ACCEPTED_PUSH_MSG = "ACCEPTED";
    private static final String ARRIVED_PUSH_MSG = "ARRIVED";
    private static final String SUSPENDED_PUSH_MSG = "SUSPENDED";
    private static final String REJECTED_PUSH_MSG = "REJECTED";

    /**
     * Joins each message as record date, newline, text and a blank line, then posts the whole text
     * as a broadcast with sound forced. The joined text matches no push code, so the status bar
     * shows the generic received-message string while the alert screen gets the full text through
     * the intent extra.
     */
    public static void showNotification(Context context, List<BroadcastMessage> messages) {
        StringBuilder builder = new StringBuilder();
        for (BroadcastMessage message : messages) {
            builder.append(message.getRecordDate());
            builder.append("\n");
            builder.append(message.getMessage());
            builder.append("\n\n");
        }
        showNotification(context, builder.toString(), true, true);
    }

    /**
     * Variant whose intent also carries minutes under MINS_ARG for the alert screen; otherwise it
     * matches the other overloads.
     */
    public static void showNotification(Context context, Integer minutes, String message, boolean isBroadCast, Boolean enforceSound) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, AlertActivity_.class);
        intent.putExtra("isBroadCast", isBroadCast);
        intent.putExtra("message", message);
        intent.putExtra(AlertActivity.MINS_ARG, minutes);

        if (Build.VERSION.SDK_INT == 19) {
            /*On API 19 the previous pending intent is cancelled first*/
            PendingIntent notificationPendingIntent = getNotificationPendingIntent(context);
            // getNotificationPendingIntent creates the pending intent if it is absent before this
            // cancels it, so the call never receives null.
            notificationPendingIntent.cancel();
        }

        // FLAG_UPDATE_CURRENT replaces the extras of any PendingIntent already held under this
        // request code, so the alert screen receives the extras set just above.
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_DEFAULT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The raw message is already stored in the intent; from here on, message holds only the
        // display text.
        message = getPushMessageStringResource(context, message);

        // The title is the app name, and FLAG_AUTO_CANCEL removes the notification once it is
        // tapped.
        Notification n = new Notification(R.drawable.noti_icon, message, System.currentTimeMillis());
        n.setLatestEventInfo(context, context.getString(R.string.app_name), message, pending);
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // On the first alert while the flag is off, the flag is set and the ring always plays.
        // While the flag stays on, later alerts ring only when enforceSound is TRUE, and a null
        // enforceSound counts as false.
        if (!isNotificationVisible(context)) {
            ((BestTaxiApplication) context.getApplicationContext()).setNotificationShown(true);

            SoundUtil.playSoundWithUserSettings(context, R.raw.bt_ring);
        } else {
            if (Boolean.TRUE.equals(enforceSound)) {
                SoundUtil.playSoundWithUserSettings(context, R.raw.bt_ring);
            }
        }

        nm.notify(NOTI_ID, n);
    }

    /**
     * Variant that carries routeId under ROUTE_ARG instead of minutes.
     */
    public static void showNotification(Context context, Long routeId, String message, boolean isBroadCast, Boolean enforceSound) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, AlertActivity_.class);
        intent.putExtra("isBroadCast", isBroadCast);
        intent.putExtra("message", message);
        intent.putExtra(AlertActivity.ROUTE_ARG, routeId);

        if (Build.VERSION.SDK_INT == 19) {
            PendingIntent notificationPendingIntent = getNotificationPendingIntent(context);
            notificationPendingIntent.cancel();
        }

        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_DEFAULT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        message = getPushMessageStringResource(context, message);

        Notification n = new Notification(R.drawable.noti_icon, message, System.currentTimeMillis());
        n.setLatestEventInfo(context, context.getString(R.string.app_name), message, pending);
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        if (!isNotificationVisible(context)) {
            ((BestTaxiApplication) context.getApplicationContext()).setNotificationShown(true);

            SoundUtil.playSoundWithUserSettings(context, R.raw.bt_ring);
        } else {
            if (Boolean.TRUE.equals(enforceSound)) {
                SoundUtil.playSoundWithUserSettings(context, R.raw.bt_ring);
            }
        }

        nm.notify(NOTI_ID, n);
    }

    /**
     * Variant with no extra argument; the list overload also calls this one.
     */
    public static void showNotification(Context context, String message, boolean isBroadCast, Boolean enforceSound) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, AlertActivity_.class);
        intent.putExtra("isBroadCast", isBroadCast);
        intent.putExtra("message", message);

        if (Build.VERSION.SDK_INT == 19) {
            PendingIntent notificationPendingIntent = getNotificationPendingIntent(context);
            notificationPendingIntent.cancel();
        }

        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_DEFAULT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        message = getPushMessageStringResource(context, message);

        Notification n = new Notification(R.drawable.noti_icon, message, System.currentTimeMillis());
        n.setLatestEventInfo(context, context.getString(R.string.app_name), message, pending);
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        if (!isNotificationVisible(context)) {
            ((BestTaxiApplication) context.getApplicationContext()).setNotificationShown(true);

            SoundUtil.playSoundWithUserSettings(context, R.raw.bt_ring);
        } else {
            if (Boolean.TRUE.equals(enforceSound)) {
                SoundUtil.playSoundWithUserSettings(context, R.raw.bt_ring);
            }
        }

        nm.notify(NOTI_ID, n);
    }

    /**
     * Maps a known push code to its localized string and any other text to the generic
     * received-message string. message must not be null, since equals is called on it.
     */
    private static String getPushMessageStringResource(Context context, String message) {
        String pushMessage;
        if (message.equals(ACCEPTED_PUSH_MSG)) {
            pushMessage = context.getString(R.string.accepted_push);
        } else if (message.equals(ARRIVED_PUSH_MSG)) {
            pushMessage = context.getString(R.string.arrived_push);
        } else if (message.equals(SUSPENDED_PUSH_MSG)) {
            pushMessage = context.getString(R.string.suspended_push);
        } else if (message.equals(REJECTED_PUSH_MSG)) {
            pushMessage = context.getString(R.string.rejected_push);
        } else {
            pushMessage = context.getString(R.string.message_received);
        }
        return pushMessage;
    }

    /**
     * Delegates the check for a given message id to the application object.
     */
    public static boolean isNotificationVisible(Context context, int lastMessageIDforTaxi) {
        return ((BestTaxiApplication) context.getApplicationContext()).checkVisibleNotification(lastMessageIDforTaxi);
    }

    /**
     * Reads the application-wide flag that showNotification sets before ringing.
     */
    public static boolean isNotificationVisible(Context context) {
        return ((BestTaxiApplication) context.getApplicationContext()).isNotificationShown();
    }

    /**
     * Builds or reuses the PendingIntent for AlertActivity_ with its parent activity stack and
     * request code 0. It is used only to cancel that intent on API 19.
     */
    private static PendingIntent getNotificationPendingIntent(Context context) {
        Intent intent = new Intent(context, AlertActivity_.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(AlertActivity_.class);
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Posts an ongoing notification that opens TaxiMainActivity_. FLAG_NO_CLEAR and
     * FLAG_ONGOING_EVENT stop the user from swiping it away, so it stays until
     * hideTaxiWorkStickyNotification runs.
     */
    public static void showTaxiWorkStickyNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, TaxiMainActivity_.class);


        // 0x338 serves as both the request code and the notification id.
        // hideTaxiWorkStickyNotification cancels by the same value, so the two must change
        // together.
        PendingIntent pending = PendingIntent.getActivity(context,
                0x338, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new Notification(R.drawable.noti_icon, "BestTaxi", System.currentTimeMillis());
        // The title is the app name and the body is fixed text rather than a resource.
        n.setLatestEventInfo(context, context.getString(R.string.app_name), "Jelenleg dolgozol!", pending);
        n.flags |= Notification.FLAG_NO_CLEAR;
        n.flags |= Notification.FLAG_ONGOING_EVENT;

        nm.notify(0x338, n);
    }

    public static void hideTaxiWorkStickyNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(0x338);
    }
}
