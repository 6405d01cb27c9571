/*
 * Stand-in for the ImageChooser library (com.kbeanie.imagechooser.api): the image the user chose,
 * as a file of the app's own.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
