/*
 * Stand-in for the ImageChooser library (com.kbeanie.imagechooser.api): the kinds of choice an
 * ImageChooserManager makes. Each is also the request code of the activity it starts.
 */
package com.kbeanie.imagechooser.api;

public class ChooserType {

    /** Pick an image from the gallery. */
    public static final int REQUEST_PICK_PICTURE = 291;

    /** Take a picture with the camera. */
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}
