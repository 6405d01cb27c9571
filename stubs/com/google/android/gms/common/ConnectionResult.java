/*
 * Stand-in for Google Play services (com.google.android.gms.common): the outcome of connecting to
 * a Play services client. The stand-in clients always connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
