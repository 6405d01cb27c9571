/*
 * Application subclass on Sugar ORM that holds process-wide state. This includes a static context
 * for static helpers, the foreground BaseActivity, an error counter that triggers logout, and a
 * map of visible notification ids. onCreate sets up the default font, Parse, push handling and the
 * image loader. The static preference helpers depend on onCreate having set the context first.
 */
package hu.ralsaza.besttaxi.activities.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.orm.SugarApp;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.PushService;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.SpringImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Class extended to store application level variables
 */
public class BestTaxiApplication extends SugarApp {

    // Action intents
    public static String ACTION_SHUT_DOWN = "hu.ralsaza.besttaxi.ACTION_SHUT_DOWN";
    // Parse credentials
    private static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    /**
     * Set in onCreate; getAppContext and the preference helpers return null or fail until then.
     */
    private static Context context;

    // Keep an eye on how many errors we've got
    private int errorCount;

    // Reference for the current Activity
    private BaseActivity mCurrentActivity = null;

    // Visible notifications
    private boolean isNotificationShown = false;
    /**
     * Keyed by notification id; checkVisibleNotification reports whether an id is present.
     */
    private Map<Integer, String> notifications = new HashMap<Integer, String>();

    /**
     * Logs the user out once the error count reaches 3 while an activity is in the foreground
     */
    public void incrementErrorCount() {
        errorCount++;
        // From the third error on, each further error sends a logout again while a screen is
        // current, until clearErrorCount resets the count, e.g. counts 3 and 4 each send a
        // request.
        if (errorCount >= 3) {
            if (mCurrentActivity != null) {
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getLogoutRequest(), context,
                        BestTaxiRequestType.LOGOUT);
            }
        }
    }

    public void clearErrorCount() {
        errorCount = 0;
    }

    public void putVisibleNotification(int id, String nID) {
        notifications.put(id, nID);
    }

    public void removeVisibleNotification(int id) {
        notifications.remove(id);
    }

    public boolean checkVisibleNotification(int id) {
        return (notifications.containsKey(id) ? true : false);
    }

    public void setNotificationShown(boolean isShown) {
        isNotificationShown = isShown;
    }

    public boolean isNotificationShown() {
        return isNotificationShown;
    }

    public BaseActivity getCurrentActivity() {
        return this.mCurrentActivity;
    }

    public void setCurrentActivity(BaseActivity pActivity) {
        this.mCurrentActivity = pActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CalligraphyConfig.initDefault("fonts/RobotoCondensed-Regular.ttf", R.attr.fontPath);

        ButterKnife.setDebug(false);

        context = getApplicationContext();

        // Parse settings
        Parse.initialize(getApplicationContext(), PARSE_APP_ID, PARSE_CLIENT_KEY);

        PushService.setDefaultPushCallback(getApplicationContext(), BaseActivity.class);

        // Parse creates an automatic user, and the default ACL passed with true also grants the
        // current user access to new objects.
        ParseUser.enableAutomaticUser();
        ParseACL defaultACL = new ParseACL();

        ParseACL.setDefaultACL(defaultACL, true);

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        // saveEventually queues the installation save until Parse can send it.
        installation.saveEventually();

        notifications.clear();

        initImageLoader(getApplicationContext());

        // Each process start begins with an error count of zero.
        clearErrorCount();
    }

    public static Context getAppContext() {
        return context;
    }

    public static SharedPreferences getDefaultSharedPreferences() {

        // The name "<package>_preferences" with private mode matches Android's default shared
        // preferences file, so these are the same values PreferenceManager uses.
        return context.getSharedPreferences(getDefaultSharedPreferencesName(context), getDefaultSharedPreferencesMode());
    }

    public static void clearSocialAuthSharedPreferences(String providerName) {
        final SharedPreferences prefs = getDefaultSharedPreferences();

        HashMap<String, Object> sValues = new HashMap<String, Object>();
        SharedPreferences.Editor edit = prefs.edit();

        // Entries are copied only if a "<provider> key" entry exists; then every copied key
        // containing the provider name is removed and committed one at a time. Without that entry
        // nothing is removed.
        if (prefs.contains(providerName.toString() + " key")) {
            Map<String, ?> allEntries = prefs.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                sValues.put(entry.getKey().toString(), entry.getValue());
            }
        }

        Iterator it = sValues.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            if (pairs.getKey().toString().contains(providerName)) {
                edit.remove(pairs.getKey().toString());
                edit.commit();
            }
        }

    }

    private static String getDefaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    private static int getDefaultSharedPreferencesMode() {
        return Context.MODE_PRIVATE;
    }

    // Init ImageLoader
    public static void initImageLoader(Context context) {

        File cacheDir = StorageUtils.getCacheDirectory(context);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .showImageOnFail(R.drawable.utas_nincs_kep).showImageOnLoading(R.drawable.utas_nincs_kep).showImageForEmptyUri(R.drawable.utas_nincs_kep)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Images load on 5 threads at priority 3, newest request first, with an unlimited disk
        // cache under MD5 file names and one size per image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiscCache(cacheDir)).tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(5).imageDownloader(new SpringImageDownloader(context)).build();

        // Sets up the shared instance that BaseActivity holds in its imageLoader field.
        ImageLoader.getInstance().init(config);
    }
}
