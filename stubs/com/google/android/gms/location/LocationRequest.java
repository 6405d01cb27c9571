/*
 * Stand-in for Google Play services' fused location (com.google.android.gms.location): how often
 * and how precisely a LocationClient is to report locations.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * The wished-for time between two locations, in milliseconds.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * The stand-in reports through Android's providers whatever the priority.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
