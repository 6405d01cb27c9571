package hu.ralsaza.besttaxi.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Dialog sizes as a percentage of the display, e.g. 90 on a 1280 px high screen gives 1152.
 */
public class DialogHelper {

    public static int getLayoutHeightByDisplayPercentage(Activity activity, int percentage) {
        return getDisplayMetrics(activity).heightPixels * percentage / 100;
    }

    public static int getLayoutWidthByDisplayPercentage(Activity activity, int percentage) {
        return getDisplayMetrics(activity).widthPixels * percentage / 100;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
