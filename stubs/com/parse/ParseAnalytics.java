/*
 * Stand-in for the Parse SDK (com.parse): app-open analytics, sent nowhere.
 */
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

    public static void trackAppOpened(Intent intent) {
    }
}
