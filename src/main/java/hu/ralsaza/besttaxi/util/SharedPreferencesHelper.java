/*
 * Stores the app's settings and login data as key-value pairs in the application's default
 * SharedPreferences. Each static getter and setter names one key and goes through a lazily created
 * single instance. That instance reads directly and writes through one shared editor, committing
 * after every change. emptySharedPreferences clears account data, optionally keeping the email and
 * password.
 */
package hu.ralsaza.besttaxi.util;

import android.content.Context;
import android.content.SharedPreferences;

import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;

public class SharedPreferencesHelper {

    public static final String PREFS_NAME = "BestTaxiPrefs";

    /**
     * Both come from the application's default preferences, and the one editor is reused for every
     * write.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Created on the first call to getSharedPreferencesHelperInstance and kept for the life of the
     * process.
     */
    private static SharedPreferencesHelper sharedPreferencesHelper = null;

    /**
     * Takes the preferences from the application's static accessor and opens the editor once, up
     * front.
     */
    public SharedPreferencesHelper(Context context) {
        preferences = BestTaxiApplication.getDefaultSharedPreferences();

        editor = preferences.edit();
    }

    public static void setUseNoInternetNotification(Boolean useNotification, Context context) {
        getSharedPreferencesHelperInstance(context).setBoolean("useNoInternet", useNotification);
    }

    /**
     * Defaults to true, so the no-internet notice stays on until it is set to false.
     */
    public static Boolean getUseNoInternetNotification(Context context) {
        return getSharedPreferencesHelperInstance(context).getBoolean("useNoInternet", true);
    }

    public static void setDefUserSave(Boolean selectedFlag, Context context) {
        getSharedPreferencesHelperInstance(context).setBoolean("saveDefUser", selectedFlag);
    }

    public static Boolean getDefUserSave(Context context) {
        return getSharedPreferencesHelperInstance(context).getBoolean("saveDefUser", false);
    }

    public static void setSessionId(String sessionId, Context context) {
        getSharedPreferencesHelperInstance(context).setString("sessionid", sessionId);
    }

    /**
     * Stores an empty string instead of removing the key, so a later read finds the key holding
     * empty text.
     */
    public static void deleteSessionId(Context context) {
        getSharedPreferencesHelperInstance(context).setString("sessionid", "");
    }

    public static void setDefaultEmail(String email, Context context) {
        getSharedPreferencesHelperInstance(context).setString("email", email);
    }

    public static boolean getIsUserLoggedIn(Context context) {
        return getSharedPreferencesHelperInstance(context).getBoolean("userLoggedIn", false);
    }

    public static void setIsUserLoggedIn(boolean isLoggedIn, Context context) {
        getSharedPreferencesHelperInstance(context).setBoolean("userLoggedIn", isLoggedIn);
    }

    public static boolean getAppCrashReportUploadState(Context context) {
        return getSharedPreferencesHelperInstance(context).getBoolean("appdebug", false);
    }

    public static void setAppCrashReportUploadState(boolean uploadState, Context context) {
        getSharedPreferencesHelperInstance(context).setBoolean("appdebug", uploadState);
    }

    /**
     * Null until an email has been saved, and null again after emptySharedPreferences removes it
     * without keepLoginInfos.
     */
    public static String getDefaultEmail(Context context) {
        return getSharedPreferencesHelperInstance(context).getString("email", null);
    }

    public static void setDefaultPassword(String password, Context context) {
        getSharedPreferencesHelperInstance(context).setString("password", password);
    }

    public static String getDefaultPassword(Context context) {
        return getSharedPreferencesHelperInstance(context).getString("password", null);
    }

    public static void setDefaultSocialId(String socialId, Context context) {
        getSharedPreferencesHelperInstance(context).setString("socialId", socialId);
    }

    public static String getDefaultSocialId(Context context) {
        return getSharedPreferencesHelperInstance(context).getString("socialId", null);
    }

    public static void setDefaultSocialProvider(String socialProvider, Context context) {
        getSharedPreferencesHelperInstance(context).setString("socialProvider", socialProvider);
    }

    public static String getDefaultSocialProvider(Context context) {
        return getSharedPreferencesHelperInstance(context).getString("socialProvider", null);
    }

    public static void setDefaultSocialSecretKey(String secretKey, Context context) {
        getSharedPreferencesHelperInstance(context).setString("secretKey", secretKey);
    }

    public static String getDefaultSocialSecretKey(Context context) {
        return getSharedPreferencesHelperInstance(context).getString("secretKey", null);
    }

    public static void setDefaultAccountType(String accountType, Context context) {
        getSharedPreferencesHelperInstance(context).setString("accountType", accountType);
    }

    public static String getDefaultAccountType(Context context) {
        // Falls back to PASSENGER when unset, including after emptySharedPreferences removes the
        // key.
        return getSharedPreferencesHelperInstance(context).getString("accountType", "PASSENGER");
    }

    public static void setDefaultPushChannel(String pushChannel, Context context) {
        getSharedPreferencesHelperInstance(context).setString("pushChannel", pushChannel);
    }

    public static String getDefaultPushChannel(Context context) {
        return getSharedPreferencesHelperInstance(context).getString("pushChannel", null);
    }

    public static boolean getTaxiWorkStatus(Context context) {
        return getSharedPreferencesHelperInstance(context).getBoolean("taxiWorkStatus", false);
    }

    public static void setTaxiWorkStatus(boolean isWorking, Context context) {
        getSharedPreferencesHelperInstance(context).setBoolean("taxiWorkStatus", isWorking);
    }

    /**
     * The context of the first call is the one passed to the constructor; later contexts are
     * ignored.
     */
    public static SharedPreferencesHelper getSharedPreferencesHelperInstance(Context context) {
        if (sharedPreferencesHelper == null) {
            sharedPreferencesHelper = new SharedPreferencesHelper(context);
        }

        return sharedPreferencesHelper;
    }

    /**
     * When keepLoginInfos is true, email and password survive; socialId, secretKey and accountType
     * are always removed. Other keys, such as sessionid, socialProvider and pushChannel, are left
     * in place.
     */
    public static void emptySharedPreferences(Context context, boolean keepLoginInfos) {
        SharedPreferencesHelper prefs = getSharedPreferencesHelperInstance(context);

        if (!keepLoginInfos) {
            // Each remove commits on its own, so up to five commits run here.
            prefs.remove("email");
            prefs.remove("password");
        }
        prefs.remove("socialId");
        prefs.remove("secretKey");
        prefs.remove("accountType");
    }

    public void remove(String key) {
        editor.remove(key);
        // commit writes to storage synchronously on the calling thread, and its boolean result is
        // ignored.
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * The value is committed at once, so getString sees it immediately and it is stored by the
     * time the call returns.
     */
    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is missing.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

}
