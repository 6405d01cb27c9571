/*
 * Stand-in for Android Maps Extensions' SupportMapFragment (com.androidmapsextensions): shows the
 * empty view of the Google Maps stand-in and hands out its GoogleMap through getExtendedMap(). A
 * parent fragment that implements OnMapReadyListener is told once the map can be used.
 */
package com.androidmapsextensions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.impl.OnMapReadyListener;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {

    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public GoogleMap getExtendedMap() {
        if (map == null) {
            map = new GoogleMap(getActivity());
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getExtendedMap().setView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getParentFragment() instanceof OnMapReadyListener) {
            ((OnMapReadyListener) getParentFragment()).onMapReady();
        }
    }

    /**
     * With its view gone the map stops taking locations.
     */
    @Override
    public void onDestroyView() {
        getExtendedMap().setMyLocationEnabled(false);
        super.onDestroyView();
    }
}
