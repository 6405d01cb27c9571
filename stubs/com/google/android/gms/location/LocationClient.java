/*
 * Stand-in for Google Play services' fused location client (com.google.android.gms.location): it
 * hands on to Android's LocationManager, so a location set on the device reaches the app. connect()
 * works like the real, asynchronous one: the client is connecting until the main thread gets to
 * call ConnectionCallbacks.onConnected. Locations come from the GPS and network providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager manager;
    private final ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();

    private boolean connecting;
    private boolean connected;

    /**
     * The stand-in always connects, so the failure listener is never called.
     */
    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() in the meantime called the connection off.
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        });
    }

    /**
     * Ends every update this client asked for.
     */
    @Override
    public void disconnect() {
        connecting = false;
        connected = false;
        for (android.location.LocationListener update : updates.values()) {
            manager.removeUpdates(update);
        }
        updates.clear();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * The newer of the GPS and network providers' last known locations, or null if neither has
     * one.
     */
    public Location getLastLocation() {
        Location last = null;
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        }
        return last;
    }

    /**
     * The listener gets the locations of the GPS and network providers, at most one per
     * request interval from each, on the main thread. Like the fused provider, it first gets the
     * device's last known location, if there is one, soon after the request. Asking again for the
     * same listener replaces its earlier request.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        final android.location.LocationListener update = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        updates.put(listener, update);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0, update, Looper.getMainLooper());
            }
        }
        final Location last = getLastLocation();
        if (last != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Not if the request was removed or replaced in the meantime.
                    if (updates.get(listener) == update) {
                        listener.onLocationChanged(last);
                    }
                }
            });
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener update = updates.remove(listener);
        if (update != null) {
            manager.removeUpdates(update);
        }
    }
}
