/*
 * Stand-in for Android Maps Extensions' GoogleMap (com.androidmapsextensions). The map is a
 * renderer that is not rebuilt here: this one keeps its markers, camera, settings and listeners in
 * memory and draws nothing. Camera moves take effect at once and are reported to the camera
 * listener on the main thread afterwards, with the position the camera has come to. The visible
 * region is worked out from the camera and the size of the map view. The my-location layer takes
 * its locations from the LocationSource if one is set, else from the device's GPS and network
 * providers, and passes them to the OnMyLocationChangeListener. As nothing is drawn and no touch
 * reaches the map, the click, drag, info-window and my-location-button listeners are kept but
 * never called.
 */
package com.androidmapsextensions;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    /** Width of the whole world at zoom 0, in dp. */
    private static final int WORLD_SIZE_DP = 256;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();

    private View view;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private ClusteringSettings clusteringSettings = new ClusteringSettings();

    private boolean cameraChangePending;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private android.location.LocationListener deviceLocationListener;

    private OnCameraChangeListener onCameraChangeListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /**
     * The markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void clear() {
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves made one after the other on the main thread are reported once, with the position the
     * camera has come to (the real map reports no positions in between either).
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        if (onCameraChangeListener != null && !cameraChangePending) {
            cameraChangePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cameraChangePending = false;
                    if (onCameraChangeListener != null) {
                        onCameraChangeListener.onCameraChange(cameraPosition);
                    }
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The move is done at once; the callback hears it has finished on the main thread afterwards.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    /**
     * The region the map view shows: a web-mercator map whose camera target sits in the middle of
     * the view's area inside the padding.
     */
    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        double worldSize = WORLD_SIZE_DP * context.getResources().getDisplayMetrics().density
                * Math.pow(2, cameraPosition.zoom);

        double targetX = (cameraPosition.target.longitude + 180) / 360 * worldSize;
        double sinLatitude = Math.sin(Math.toRadians(cameraPosition.target.latitude));
        double targetY = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize;

        double left = targetX - (paddingLeft + (width - paddingLeft - paddingRight) / 2.0);
        double top = targetY - (paddingTop + (height - paddingTop - paddingBottom) / 2.0);
        LatLng southwest = fromWorldPixels(left, top + height, worldSize);
        LatLng northeast = fromWorldPixels(left + width, top, worldSize);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private static LatLng fromWorldPixels(double x, double y, double worldSize) {
        double longitude = ((x / worldSize * 360) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / worldSize)));
        return new LatLng(latitude, longitude);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setClustering(ClusteringSettings clusteringSettings) {
        this.clusteringSettings = clusteringSettings;
    }

    /**
     * Switches the my-location layer; the flag is set before the location source is started or
     * stopped, so a source that switches the layer itself is not called again.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (myLocationEnabled == enabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            startMyLocation();
        } else {
            stopMyLocation();
        }
    }

    /**
     * Replaces where the my-location layer takes its locations from; a running layer moves over
     * to the new source.
     */
    public void setLocationSource(LocationSource source) {
        boolean enabled = myLocationEnabled;
        setMyLocationEnabled(false);
        locationSource = source;
        setMyLocationEnabled(enabled);
    }

    private void startMyLocation() {
        if (locationSource != null) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onMyLocationChange(location);
                }
            });
            return;
        }
        deviceLocationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onMyLocationChange(location);
            }
        };
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, deviceLocationListener, Looper.getMainLooper());
            }
        }
    }

    private void stopMyLocation() {
        if (locationSource != null) {
            locationSource.deactivate();
        } else if (deviceLocationListener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(deviceLocationListener);
            deviceLocationListener = null;
        }
    }

    private void onMyLocationChange(Location location) {
        if (myLocationEnabled && onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    // The stand-in map shows no button and is never tapped: these listeners are never called.
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public interface CancelableCallback {

        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {

        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {

        /**
         * Returns true when the click is handled, so the map does not move to the location itself.
         */
        boolean onMyLocationButtonClick();
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {

        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {

        /**
         * Returns true when the click is handled, so the map does not show the info window itself.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }
}
