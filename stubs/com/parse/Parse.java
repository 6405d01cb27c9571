/*
 * Stand-in for the Parse SDK (com.parse), a push backend: initialize() reaches no server, nothing
 * is sent anywhere.
 */
package com.parse;

import android.content.Context;

public class Parse {

    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
