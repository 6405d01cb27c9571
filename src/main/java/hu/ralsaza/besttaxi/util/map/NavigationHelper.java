/*
 * Launches turn-by-turn navigation in two steps that share static state. showNavigation stores two
 * view intents, one Google Navigation and one Waze, in the intents array and shows a list picker
 * whose entries come from options in the same order. startNavigation, called with the picked
 * index, launches intents[index], so it relies on showNavigation having run first. When no app
 * handles the chosen intent, the Waze store page opens whichever option was picked.
 */
package hu.ralsaza.besttaxi.util.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.fragments.dialog.ListPickerDialogFragment;

public class NavigationHelper {
    public static final int NAVIGATION_ACTIVIY_RESULT_CODE = 1831;

    static final int defaultFlag = 0x00010000;

    /**
     * Shared by all callers and replaced on every showNavigation call, so startNavigation always
     * uses the destination from the most recent call.
     */
    static Intent[] intents;
    static String[] options = new String[]{"Google Navigation", "Waze"};

    public static void showNavigation(FragmentActivity activity, Fragment fragment, int eventType, String latitude, String longitude) {
        intents = new Intent[]{new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude)),
                new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?q=" + latitude + "," + longitude))};

        ListPickerDialogFragment.show(activity, fragment, eventType, activity.getString(R.string.navigate_with), options);
    }

    public static void startNavigation(Activity activity, int index) {
        try {
            // The result comes back to the activity's onActivityResult with request code 1831.
            activity.startActivityForResult(intents[index], NAVIGATION_ACTIVIY_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.waze")));
        }
    }
}
