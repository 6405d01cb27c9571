/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions.impl): implemented by a fragment
 * that holds a SupportMapFragment as a child and wants to know when the map can be used.
 */
package com.androidmapsextensions.impl;

public interface OnMapReadyListener {

    /**
     * The child map fragment's view and map exist; getExtendedMap() can be used.
     */
    void onMapReady();
}
