/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model): a marker image, either a drawable
 * resource or a bitmap. The stand-in map draws nothing, so it is only carried along.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
