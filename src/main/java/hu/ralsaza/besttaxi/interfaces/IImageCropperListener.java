/*
 * Callback that receives the bitmap an image cropper produces.
 */
package hu.ralsaza.besttaxi.interfaces;

import android.graphics.Bitmap;

public interface IImageCropperListener {
    void onImageCropped(Bitmap bitmap);
}
