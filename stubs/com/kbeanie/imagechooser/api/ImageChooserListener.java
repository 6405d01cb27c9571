/*
 * Stand-in for the ImageChooser library (com.kbeanie.imagechooser.api): told the result of
 * ImageChooserManager.submit(..).
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
