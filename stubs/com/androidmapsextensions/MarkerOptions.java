/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions): what GoogleMap.addMarker puts
 * on the map: position, title and a data object of the caller's own (the icon is not drawn).
 */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {

    private LatLng position;
    private String title;
    private Object data;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return data;
    }
}
