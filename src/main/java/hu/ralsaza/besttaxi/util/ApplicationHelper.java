package hu.ralsaza.besttaxi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;

public class ApplicationHelper {

    /**
     * How long the wake lock of partialWakeUpLock is held.
     */
    private static final long WAKE_LOCK_TIMEOUT = 10000;

    /**
     * The versionName of the installed app; every request sends it as androidApplicationVersion.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns the screen on for a short while, so the screen brought to front is seen. The lock
     * releases itself after WAKE_LOCK_TIMEOUT.
     */
    @SuppressWarnings("deprecation")
    public static void partialWakeUpLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "BestTaxi:wakeUp");
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }

    /**
     * Opens the app's page in the store, where a supported version can be installed.
     */
    public static void startGooglePlay(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

}
