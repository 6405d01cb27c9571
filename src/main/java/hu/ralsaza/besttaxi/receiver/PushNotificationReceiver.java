/*
 * Turns an incoming push broadcast into a local notification. The Parse data extra is parsed as
 * JSON that may carry routeId, mins and message. When mins is present, the notification is shown
 * with that value whether or not a user is logged in. Without mins, it is shown only to a
 * logged-in user, using the route-specific overload when routeId is present. JSON errors are
 * printed and the broadcast is otherwise ignored.
 */
package hu.ralsaza.besttaxi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.ralsaza.besttaxi.util.NotificationHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationReceiver extends BroadcastReceiver {

    public static final String ACTION = "hu.ralsaza.besttaxi.push";
    public static final String PARSE_JSON_CHANNEL_KEY = "com.parse.Channel";
    public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data"; // Parse's JSON data key

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // getExtras() returns null for an intent without extras, and calling getString on it then
        // throws.
        String notificationChannel = intent.getExtras().getString(PARSE_JSON_CHANNEL_KEY);
        try
        {
            // Get JSON from the intent
            JSONObject json = new JSONObject(intent.getExtras().getString(PARSE_EXTRA_DATA_KEY));

            Long routeId=null;
            Integer etaMin = null;

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the value null.
            if(!json.isNull("routeId")) {
                routeId = json.getLong("routeId");
            }
            if(!json.isNull("mins")){
                etaMin = json.getInt("mins");
            }
            //Show it if eta min is sent, if not show it only if user is logged in
            if(json.get("message")!=null)
            {
                // A non-string message value throws ClassCastException, which this catch does not
                // handle.
                String message = (String)json.get("message");
                if (etaMin==null)
                {
                    if (SharedPreferencesHelper.getIsUserLoggedIn(context) )
                    {
                        if (routeId==null) {
                            NotificationHelper.showNotification(context, message,false, true);
                        }
                        else {

                            NotificationHelper.showNotification(context, routeId, message, false, true);
                        }
                    }
                }else{
                    NotificationHelper.showNotification(context,etaMin,(String)json.get("message"), false, true);
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
