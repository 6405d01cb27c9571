/*
 * Stand-in for the ImageChooser library (com.kbeanie.imagechooser.api); camera and gallery are
 * devices, reached through the system intents. choose() starts the gallery pick (ACTION_PICK,
 * image/*) or the camera (ACTION_IMAGE_CAPTURE into a new file) for a result, with the chooser type
 * as request code. submit(..) gets that result: a picked image is copied through the
 * ContentResolver into a file of the app's own, a camera picture already is one; the listener gets
 * the file as a ChosenImage.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private final Activity activity;
    private final Fragment fragment;
    private final int type;
    private final String foldername;

    private ImageChooserListener listener;
    private String filePathOriginal;

    /**
     * The files go to the folder foldername in the app's external files directory. The stand-in
     * makes no thumbnails, whatever shouldCreateThumbnails says.
     */
    public ImageChooserManager(Activity activity, int type, String foldername, boolean shouldCreateThumbnails) {
        this(activity, null, type, foldername);
    }

    public ImageChooserManager(Fragment fragment, int type, String foldername, boolean shouldCreateThumbnails) {
        this(null, fragment, type, foldername);
    }

    private ImageChooserManager(Activity activity, Fragment fragment, int type, String foldername) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
        this.foldername = foldername;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the gallery or the camera; returns the file the camera is to write, or null for the
     * gallery.
     */
    public String choose() {
        Intent intent;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            filePathOriginal = newFile().getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePathOriginal)));
        } else {
            filePathOriginal = null;
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, type);
        } else {
            activity.startActivityForResult(intent, type);
        }
        return filePathOriginal;
    }

    /**
     * Gives back the camera file of a manager made before the activity or fragment was recreated.
     */
    public void reinitialize(String path) {
        filePathOriginal = path;
    }

    public void submit(int requestCode, Intent data) {
        if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
            listener.onImageChosen(new ChosenImage(filePathOriginal));
            return;
        }
        try {
            File file = newFile();
            InputStream in = getContext().getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            listener.onImageChosen(new ChosenImage(file.getAbsolutePath()));
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }

    private Context getContext() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private File newFile() {
        File folder = getContext().getExternalFilesDir(foldername);
        return new File(folder, System.currentTimeMillis() + ".jpg");
    }
}
