package hu.ralsaza.besttaxi.util;

import android.content.Context;
import android.content.Intent;

import hu.ralsaza.besttaxi.activities.core.AlertActivity_;

public class ErrorHelper {

    /**
     * Shows the message on the alert screen. NEW_TASK lets a service or the application context
     * start it.
     */
    public static void startErrorActivity(Context context, String message) {
        Intent intent = new Intent(context, AlertActivity_.class);
        intent.putExtra("message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
