package hu.ralsaza.besttaxi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and byte array conversions for the profile, car and permit pictures.
 */
public class ImageUtil {

    /**
     * Longer side of a picture sent to the server by resizeImage.
     */
    private static final int UPLOAD_MAX_SIZE = 640;

    public static Bitmap byteToBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Lossless PNG bytes of the bitmap.
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * JPEG bytes for upload, scaled down (keeping the aspect ratio) so the longer side is at most
     * UPLOAD_MAX_SIZE; smaller bitmaps keep their size.
     */
    public static byte[] resizeImage(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap resized = bitmap;
        if (longer > UPLOAD_MAX_SIZE) {
            float ratio = (float) UPLOAD_MAX_SIZE / longer;
            resized = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                    Math.round(bitmap.getHeight() * ratio), true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resized.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }

    /**
     * Decodes the image with the largest power-of-two sample size that still leaves it at least
     * maxWidth x maxHeight, e.g. a 4000x3000 photo for 1024x768 is decoded at 2000x1500. Returns
     * null if the image cannot be read.
     */
    public static Bitmap decodeSampledBitmapFromUri(Uri uri, int maxWidth, int maxHeight, Context context) {
        ImageSize size = getImageSize(uri, context);
        int inSampleSize = 1;
        while ((size.getWidth() / (inSampleSize * 2)) >= maxWidth
                && (size.getHeight() / (inSampleSize * 2)) >= maxHeight) {
            inSampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG into a new temporary file (in the app's cache directory) and
     * returns it, or null if it cannot be written.
     */
    public static File saveTempBitmap(Bitmap bitmap) {
        try {
            File file = File.createTempFile("besttaxi", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads only the image bounds; an unreadable image gives 0 x 0.
     */
    public static ImageSize getImageSize(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            return new ImageSize(0, 0);
        }
        return new ImageSize(options.outWidth, options.outHeight);
    }

    public static class ImageSize {
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
