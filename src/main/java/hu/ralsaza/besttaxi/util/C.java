package hu.ralsaza.besttaxi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Common helpers: date format (from CommonUtils), unit conversions, number lists and drawable
 * rendering.
 */
public class C extends CommonUtils {

    /**
     * dp to pixels with the display density, e.g. 5 dp on an xhdpi screen gives 10 px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Pixels to sp with the scaled (font) density.
     */
    public static float pixelsToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The numbers from..to, both included, as strings in ascending order, e.g. 2000..2002 gives
     * {"2000", "2001", "2002"}.
     */
    public static String[] generateStringNumberArray(int from, int to) {
        String[] numbers = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            numbers[i - from] = Integer.toString(i);
        }
        return numbers;
    }

    /**
     * Draws the (nine-patch) drawable resource stretched to width x height pixels into a new
     * bitmap.
     */
    public static Bitmap getNinePatchBitmap(int id, int width, int height, Context context) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = context.getResources().getDrawable(id);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
