/*
 * Opens the system dialer with a number prefilled, but only when a TelephonyManager is available
 * and the SIM reports the ready state; otherwise the call does nothing.
 */
package hu.ralsaza.besttaxi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class TelephonyHelper {

    public static void startDialActivity(Context context, String phoneNum) {
        if (isTelephonyEnabled(context)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The number is appended as is, for example "tel:" + "123" gives "tel:123".
            intent.setData(Uri.parse("tel:" + phoneNum));
            // The new-task flag lets this start from a non-Activity context such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isTelephonyEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

}
