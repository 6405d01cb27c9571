/*
 * On receiving its broadcast, unsubscribes from the stored default push channel through Parse
 * PushService, and does nothing when no channel is stored.
 */
package hu.ralsaza.besttaxi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.parse.PushService;

import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

public class UninstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (SharedPreferencesHelper.getDefaultPushChannel(context) != null)
        {
            PushService.unsubscribe(context, SharedPreferencesHelper.getDefaultPushChannel(context));
        }
    }
}
