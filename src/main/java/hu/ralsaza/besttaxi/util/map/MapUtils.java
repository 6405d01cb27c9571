/*
 * Builds and manages markers on the android-maps-extensions map, each wrapped in a CompositeMarker
 * that can also carry a timestamp, a zoom level and a removed flag. There are three translucent
 * circle kinds differing in alpha, a camera icon sized from the current zoom, and an
 * accepted-route icon. Each kind stores an int constant from 11 to 15 as its marker data so other
 * code can tell them apart. Visibility and timestamp overloads call the simpler overload and then
 * adjust its result. removeMarker flags the wrapper so that setMarkersVisibility skips it
 * afterwards.
 */
package hu.ralsaza.besttaxi.util.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import hu.ralsaza.besttaxi.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MapUtils {

    /**
     * Stored as each marker's data object; the values only need to stay distinct from one another.
     */
    final public static int LAST_HOUR = 11;
    final public static int LAST_HALF_HOUR = 12;
    final public static int LAST_QUARTER = 13;
    final public static int CAMERA = 14;
    final public static int ACCEPTED_ROUTE = 15;

    /**
     * Side length in pixels of the square bitmap behind the three circle markers.
     */
    private static int ROUTE_DIAMETER = 100;
    private static int CAMERA_DIAMETER = 35;

    private static float STROKE_WIDTH = 10;

    /**
     * RED0 and RED1 are the same colour, so the last-hour and last-half-hour markers differ only
     * by alpha: 30 versus 50 out of 255.
     */
    private static int RED0 = Color.rgb(250, 100, 22);
    private static int RED1 = Color.rgb(250, 100, 22);
    private static int RED2 = Color.rgb(250, 80, 0);
    private static int GREEN = Color.rgb(0, 122, 0);

    /**
     * Draws a circle filling a diameter × diameter ARGB_8888 bitmap, centred with radius diameter
     * / 2 using integer division. For 100 this gives centre (50, 50) and radius 50.
     */
    private static BitmapDescriptor addNew(int alpha, int color, int diameter) {
        BitmapDescriptor icon = null;

        boolean drawToBitmap = true;

        if (drawToBitmap) {
            Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStrokeWidth(STROKE_WIDTH);
            // setColor also sets the paint's alpha from the colour, so the requested alpha has to
            // be applied after it or it would be overwritten.
            paint.setAlpha(alpha);
            canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        return icon;
    }

    /**
     * The camera drawable is scaled to fill the whole diameter × diameter square, so the icon's
     * size follows the diameter chosen by createCameraMarker.
     */
    private static BitmapDescriptor addNewCamera(int color, int diameter, Context context) {
        Drawable myDrawable = context.getResources().getDrawable(R.drawable.terfigyelo_kamera);

        Bitmap myBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        myDrawable.setBounds(0, 0, myCanvas.getWidth(), myCanvas.getHeight());
        myDrawable.draw(myCanvas);
        BitmapDescriptor myDescriptor = BitmapDescriptorFactory.fromBitmap(myBitmap);

        return myDescriptor;
    }

    /**
     * The Float coordinates are unboxed into the LatLng, so a null latitude or longitude throws a
     * NullPointerException.
     */
    public static CompositeMarker addLastHour(GoogleMap map, Float latitude, Float longitude) {
        BitmapDescriptor fill = addNew(30, RED0, ROUTE_DIAMETER);
        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));
        marker.icon(fill);
        marker.data(LAST_HOUR);
        CompositeMarker compositeMarker = new CompositeMarker();
        compositeMarker.setMarker(map.addMarker(marker));

        return compositeMarker;
    }

    public static CompositeMarker addLastHalfHour(GoogleMap map, Float latitude, Float longitude) {
        BitmapDescriptor fill = addNew(50, RED1, ROUTE_DIAMETER);
        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));
        marker.icon(fill);
        marker.data(LAST_HALF_HOUR);
        CompositeMarker compositeMarker = new CompositeMarker();
        compositeMarker.setMarker(map.addMarker(marker));

        return compositeMarker;
    }

    public static CompositeMarker addLastQarter(GoogleMap map, Float latitude, Float longitude) {
        BitmapDescriptor fill = addNew(80, RED2, ROUTE_DIAMETER);
        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));
        marker.icon(fill);
        marker.data(LAST_QUARTER);
        CompositeMarker compositeMarker = new CompositeMarker();
        compositeMarker.setMarker(map.addMarker(marker));

        return compositeMarker;
    }

    /**
     * The marker is sized from the current camera zoom, and the same zoom is saved on the wrapper,
     * truncated to an int: 15.7 is stored as 15.
     */
    public static CompositeMarker addCamera(GoogleMap map, Float latitude, Float longitude, Context context) {
        CompositeMarker compositeMarker = new CompositeMarker();
        compositeMarker.setMarker(map.addMarker(createCameraMarker(map.getCameraPosition(), latitude, longitude, context)));
        compositeMarker.setZoom((int) map.getCameraPosition().zoom);

        return compositeMarker;
    }

    /**
     * Adds a marker from ready-made options and copies the old wrapper's visibility and timestamp
     * onto the new one. The old marker is left on the map by this method.
     */
    public static CompositeMarker addCamera(GoogleMap map, CompositeMarker oldCompositeMarker, MarkerOptions marker) {
        CompositeMarker compositeMarker = new CompositeMarker();
        Marker gMarker = map.addMarker(marker);
        gMarker.setVisible(oldCompositeMarker.getMarker().isVisible());
        compositeMarker.setMarker(gMarker);
        compositeMarker.setTimestamp(oldCompositeMarker.getTimestamp());
        compositeMarker.setZoom((int) map.getCameraPosition().zoom);

        return compositeMarker;
    }

    public static MarkerOptions createCameraMarker(CameraPosition cameraPosition, Float latitude, Float longitude, Context context) {
        int diameter;
        // diameter = (int) ((0.45 × zoom)²). At zoom 15 that is 6.75² = 45.5625, giving 45 px; at
        // zoom 2 it is 0.81, giving 0, which is raised to 1 because Bitmap.createBitmap rejects a
        // zero width.
        diameter = (int) Math.pow(0.45 * cameraPosition.zoom, 2);
        if (diameter < 1) {
            diameter = 1;
        }

        BitmapDescriptor icon = addNewCamera(GREEN, diameter, context);

        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));
        marker.icon(icon);
        marker.data(CAMERA);

        return marker;
    }

    /**
     * Uses a fixed drawable icon, so unlike the camera marker its size does not follow the zoom.
     */
    public static CompositeMarker addAcceptedRoute(GoogleMap map, Float latitude, Float longitude) {
        CompositeMarker compositeMarker = new CompositeMarker();

        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));

        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker));
        marker.data(ACCEPTED_ROUTE);
        compositeMarker.setMarker(map.addMarker(marker));

        return compositeMarker;
    }

    /**
     * Each visibility overload adds the marker through the base overload first and then sets
     * visibility on the added marker.
     */
    public static CompositeMarker addAcceptedRoute(GoogleMap map, Float latitude, Float longitude, boolean visible) {
        CompositeMarker compositeMarker = addAcceptedRoute(map, latitude, longitude);
        compositeMarker.getMarker().setVisible(visible);

        return compositeMarker;
    }

    public static CompositeMarker addLastHour(GoogleMap map, Float latitude, Float longitude, boolean visible) {
        CompositeMarker compositeMarker = MapUtils.addLastHour(map, latitude, longitude);
        compositeMarker.getMarker().setVisible(visible);

        return compositeMarker;
    }

    public static CompositeMarker addLastHalfHour(GoogleMap map, Float latitude, Float longitude, boolean visible) {
        CompositeMarker compositeMarker = MapUtils.addLastHalfHour(map, latitude, longitude);
        compositeMarker.getMarker().setVisible(visible);

        return compositeMarker;
    }

    public static CompositeMarker addLastQarter(GoogleMap map, Float latitude, Float longitude, boolean visible) {
        CompositeMarker compositeMarker = MapUtils.addLastQarter(map, latitude, longitude);
        compositeMarker.getMarker().setVisible(visible);

        return compositeMarker;
    }

    public static CompositeMarker addCamera(GoogleMap map, Float latitude, Float longitude, boolean visible, Context context) {
        CompositeMarker compositeMarker = MapUtils.addCamera(map, latitude, longitude, context);
        compositeMarker.getMarker().setVisible(visible);

        return compositeMarker;
    }

    /**
     * Each timestamp overload goes through the visibility overload, so the marker is added, shown
     * or hidden, and then stamped with the given date.
     */
    public static CompositeMarker addAcceptedRoute(GoogleMap map, Float latitude, Float longitude, boolean visible, Date timestamp) {
        CompositeMarker compositeMarker = addAcceptedRoute(map, latitude, longitude, visible);
        compositeMarker.setTimestamp(timestamp);

        return compositeMarker;
    }

    public static CompositeMarker addLastHour(GoogleMap map, Float latitude, Float longitude, boolean visible, Date timestamp) {
        CompositeMarker compositeMarker = MapUtils.addLastHour(map, latitude, longitude, visible);
        compositeMarker.setTimestamp(timestamp);

        return compositeMarker;
    }

    public static CompositeMarker addLastHalfHour(GoogleMap map, Float latitude, Float longitude, boolean visible, Date timestamp) {
        CompositeMarker compositeMarker = MapUtils.addLastHalfHour(map, latitude, longitude, visible);
        compositeMarker.setTimestamp(timestamp);

        return compositeMarker;
    }

    public static CompositeMarker addLastQarter(GoogleMap map, Float latitude, Float longitude, boolean visible, Date timestamp) {
        CompositeMarker compositeMarker = MapUtils.addLastQarter(map, latitude, longitude, visible);
        compositeMarker.setTimestamp(timestamp);

        return compositeMarker;
    }

    public static CompositeMarker addCamera(GoogleMap map, Float latitude, Float longitude, boolean visible, Date timestamp, Context context) {
        CompositeMarker compositeMarker = MapUtils.addCamera(map, latitude, longitude, visible, context);
        compositeMarker.setTimestamp(timestamp);

        return compositeMarker;
    }

    /**
     * Rebuilds a camera marker at the old marker's position, sized for the current zoom and
     * keeping its visibility. Unlike the options-based overload it stamps the current time instead
     * of copying the old timestamp.
     */
    public static CompositeMarker addCamera(GoogleMap map, CompositeMarker marker, Context context) {
        CompositeMarker compositeMarker = MapUtils.addCamera(map, new Float(marker.getMarker().getPosition().latitude), new Float(marker.getMarker().getPosition().longitude), marker.getMarker().isVisible(), new Date(), context);

        return compositeMarker;
    }

    /**
     * Entries stay in the HashMap; each wrapper is only removed from the map view and flagged as
     * removed.
     */
    public static void removeMarkers(GoogleMap googleMap, HashMap<Long, CompositeMarker> markerList) {
        for (CompositeMarker compositeMarker : markerList.values()) {
            removeMarker(googleMap, compositeMarker);
        }
    }

    public static void removeMarker(GoogleMap googleMap, CompositeMarker marker) {
        marker.getMarker().remove();
        marker.setRemoved(true);
    }

    /**
     * Wrappers flagged as removed are skipped, and a marker is touched only when its visibility
     * actually differs. Each exception is logged per marker, so one failure does not stop the
     * loop.
     */
    public static void setMarkersVisibility(HashMap<Long, CompositeMarker> markerList, boolean visibility) {
        for (Map.Entry<Long, CompositeMarker> entry : markerList.entrySet()) {
            CompositeMarker marker = entry.getValue();
            if (marker.getRemoved())
                continue;

            if (marker.getMarker().isVisible() != visibility) {
                try {
                    marker.getMarker().setVisible(visibility);
                } catch (Exception e) {
                    Log.e("MapUtils", "hiba", e);
                }
            }
        }
    }

    /**
     * Returns a uniformly random point in a fixed box: latitude from 47.472317 up to but not
     * including 47.536907. For example, nextFloat 0.5 gives 47.472317 + 0.06459 × 0.5 = 47.504612.
     * A new Random is created on each call.
     */
    public static LatLng getRandomBudapestLatLng() {
        float lowerLatitudeLimit = 47.472317F;
        float upperLatitudeLimit = 47.536907F;
        float lowerLongitudeLimit = 18.990700F;
        float upperLongitudeLimit = 19.112923F;

        float newLatitude, newLongitude;

        Random generator = new Random();
        //randomize new coordinates
        newLatitude = lowerLatitudeLimit + ((upperLatitudeLimit - lowerLatitudeLimit) * generator.nextFloat());
        newLongitude = lowerLongitudeLimit + ((upperLongitudeLimit - lowerLongitudeLimit) * generator.nextFloat());

        return new LatLng(newLatitude, newLongitude);
    }
}
