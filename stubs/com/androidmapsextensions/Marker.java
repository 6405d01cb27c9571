/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions): a marker on the stand-in map,
 * kept in the map's marker list until it is removed or the map is cleared. Nothing is drawn.
 */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final Object data;
    private String title;
    private boolean visible = true;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.data = options.getData();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDraggable(boolean draggable) {
    }

    public void showInfoWindow() {
    }

    public void remove() {
        map.removeMarker(this);
    }
}
