/*
 * Stand-in for the Parse SDK (com.parse): app-open analytics, counted locally and sent nowhere.
 */
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

    private static int appOpenedCount;

    public static synchronized void trackAppOpened(Intent intent) {
        appOpenedCount++;
    }
}
