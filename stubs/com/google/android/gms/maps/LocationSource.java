/*
 * Stand-in for Google Maps (com.google.android.gms.maps): a provider of the locations the map's
 * my-location layer shows.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    /**
     * The map starts taking locations; the source hands them to the listener.
     */
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
