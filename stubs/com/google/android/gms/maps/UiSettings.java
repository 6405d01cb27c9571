/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the map's on-screen controls and
 * gestures. The stand-in map draws no controls, so the settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
