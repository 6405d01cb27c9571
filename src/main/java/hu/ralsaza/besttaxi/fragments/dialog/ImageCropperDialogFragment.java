/*
 * Loads an image from a content Uri into a crop view, lets the user rotate it by 90 degrees, and
 * returns the cropped Bitmap to a listener. Images wider than 1024 or taller than 768 are decoded
 * through ImageUtil with those bounds. Smaller ones go through getBitmap, which decodes in two
 * passes with a power-of-two sample size. By default the crop box has a fixed 10:10 (square)
 * ratio. The third show overload can override that ratio through the setters. The listener is
 * chosen in onActivityCreated, and the save button hands it the crop.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.interfaces.IImageCropperListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.util.ImageUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageCropperDialogFragment extends SimpleDialogFragment {


    private static String TAG = "crop_image";
    public static int IMAGE_CROP_DIALOG_CODE = 1144;
    private static String URI_ARGS = "image-uri";
    /**
     * Both default to 10, so without the third show overload the crop box is a fixed square.
     */
    private Integer mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private Integer mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
    /**
     * Cap used only by getBitmap's sample-size calculation.
     */
    private static int IMAGE_MAX_SIZE = 2048;
    private static final int ROTATE_NINETY_DEGREES = 90;
    /**
     * Assigned in build and read later by the save and rotate handlers.
     */
    CropImageView cropImageView;

    /**
     * Thresholds for choosing between ImageUtil's sampled decode and getBitmap.
     */
    public static final int MAX_WIDTH = 1024;
    public static final int MAX_HEIGHT = 768;
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    IImageCropperListener mListener;

    public static void show(FragmentActivity act, Uri imageUri) {
        ImageCropperDialogFragment f = new ImageCropperDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(URI_ARGS, imageUri);
        f.setArguments(args);
        f.show(act.getSupportFragmentManager(), TAG);
    }

    public static void show(FragmentActivity act, Fragment mTargetFragment, int requestCode, Uri imageUri) {
        ImageCropperDialogFragment f = new ImageCropperDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(URI_ARGS, imageUri);
        f.setArguments(args);
        f.setTargetFragment(mTargetFragment, requestCode);
        f.show(act.getSupportFragmentManager(), TAG);
    }

    public static void show(FragmentActivity act, Fragment mTargetFragment, int requestCode, Uri imageUri, Integer aspectRatioX, Integer aspectRatioY) {
        ImageCropperDialogFragment f = new ImageCropperDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(URI_ARGS, imageUri);
        f.setArguments(args);
        f.setTargetFragment(mTargetFragment, requestCode);
        // The ratios are set on the fragment's fields rather than the arguments bundle, so a
        // fragment the framework recreates starts again from the 10:10 default.
        f.setmAspectRatioX(aspectRatioX);
        f.setmAspectRatioY(aspectRatioY);
        f.show(act.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Fragment target = getTargetFragment();
        if (target != null && target instanceof IImageCropperListener) {
            this.mListener = (IImageCropperListener) target;
        } else if (getActivity() instanceof IImageCropperListener) {
            this.mListener = (IImageCropperListener) getActivity();
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.crop_title);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_image_crop, null);

        cropImageView = (CropImageView) view.findViewById(R.id.CropImageView);

        // A fixed ratio is applied only when both values are non-null. Passing null for either
        // leaves the crop view on its own settings.
        if (mAspectRatioX != null && mAspectRatioY != null) {
            cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
            cropImageView.setFixedAspectRatio(true);
        }

        // The dimensions are probed first so that a large image is never decoded at full size just
        // to be measured.
        ImageUtil.ImageSize imageSize = ImageUtil.getImageSize(getImageUri(), getActivity());

        // Example: a 1600x1200 image exceeds both limits and takes the sampled path; an 800x600
        // image goes to getBitmap, where the scale stays 1.
        if (imageSize.getWidth() > MAX_WIDTH || imageSize.getHeight() > MAX_HEIGHT) {
            cropImageView.setImageBitmap(ImageUtil.decodeSampledBitmapFromUri(getImageUri(), MAX_WIDTH, MAX_HEIGHT, getActivity()));
        } else {
            cropImageView.setImageBitmap(getBitmap(getImageUri()));
        }

        Button save = (Button) view.findViewById(R.id.button_save);
        Button rotate = (Button) view.findViewById(R.id.Button_rotate);
        Button cancel = (Button) view.findViewById(R.id.button_cancel);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickHelper.occupy()) {
                    return;
                }

                // Without a listener, save neither delivers the crop nor closes the dialog.
                if (mListener != null) {
                    mListener.onImageCropped(cropImageView.getCroppedImage());
                    ImageCropperDialogFragment.this.dismiss();
                }

            }
        });

        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickHelper.occupy()) {
                    return;
                }

                // Each tap adds another 90 degrees to the current rotation.
                cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickHelper.occupy()) {
                    return;
                }

                ImageCropperDialogFragment.this.dismiss();
            }
        });

        builder.setView(view);

        return builder;
    }

    private Uri getImageUri() {
        return getArguments().getParcelable(URI_ARGS);
    }


    /**
     * Opens the Uri twice because the bounds pass consumes the first stream. Returns null when the
     * Uri cannot be opened or read, and build then gives that null to the crop view.
     */
    private Bitmap getBitmap(Uri uri) {

        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);

            //Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // With this flag, decodeStream only fills outWidth and outHeight and allocates no
            // pixels.
            boundsOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, boundsOptions);
            in.close();

            // Power-of-two sample size bringing the larger side near IMAGE_MAX_SIZE
            int scale = 1;
            if (boundsOptions.outHeight > IMAGE_MAX_SIZE || boundsOptions.outWidth > IMAGE_MAX_SIZE) {
                // Example: for a larger side of 5000, 2048/5000 = 0.4096, and log(0.4096)/log(0.5)
                // ≈ 1.29 rounds to 1, giving scale 2 (2500 px). For 9000, the ratio 2.13 rounds to
                // 2, giving scale 4 (2250 px). The result can therefore stay a little above the
                // cap.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE /
                        (double) Math.max(boundsOptions.outHeight, boundsOptions.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            in = getActivity().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
            in.close();

            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return null;
    }

    public Integer getmAspectRatioX() {
        return mAspectRatioX;
    }

    /**
     * Must be called before the dialog is built, because build reads the value only once.
     */
    public void setmAspectRatioX(Integer mAspectRatioX) {
        this.mAspectRatioX = mAspectRatioX;
    }

    public Integer getmAspectRatioY() {
        return mAspectRatioY;
    }

    public void setmAspectRatioY(Integer mAspectRatioY) {
        this.mAspectRatioY = mAspectRatioY;
    }
}
