/*
 * Stand-in for the Parse SDK (com.parse), a push backend: initialize() only keeps the keys, nothing
 * is sent anywhere.
 */
package com.parse;

import android.content.Context;

public class Parse {

    private static Context applicationContext;
    private static String applicationId;
    private static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationContext = context.getApplicationContext();
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}
