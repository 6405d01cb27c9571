/*
 * Stand-in for Google Play services' fused location (com.google.android.gms.location): receives the
 * locations a LocationClient was asked for.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
