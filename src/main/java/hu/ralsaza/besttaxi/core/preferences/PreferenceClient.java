package hu.ralsaza.besttaxi.core.preferences;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Values the driver screens keep across restarts. One instance is shared by the activity and its
 * fragments (see PreferenceClient_).
 */
@EBean(scope = EBean.Scope.Singleton)
public class PreferenceClient {

    @RootContext
    Context context;

    private final DefaultPreferences defaultPreferences = new DefaultPreferences();

    public DefaultPreferences getDefaultPreferences() {
        return defaultPreferences;
    }

    /**
     * Kept in the app's default preferences file.
     */
    public class DefaultPreferences {

        private static final String BACKUP_TAXI_ROUTE = "backupTaxiRoute";

        /**
         * All fields are kept, not just the @Expose ones the server gets: the addresses of the
         * route are not exposed.
         */
        private final Gson gson = new GsonBuilder().setDateFormat("yyyy.MM.dd HH:mm:ss").create();

        /**
         * The route the driver accepted last, or null when there is none.
         */
        public synchronized Route backupTaxiRouteValueSync() {
            String routeJson = SharedPreferencesHelper.getSharedPreferencesHelperInstance(context).getString(BACKUP_TAXI_ROUTE, null);
            return routeJson != null ? gson.fromJson(routeJson, Route.class) : null;
        }

        /**
         * Stores the accepted route; null clears it.
         */
        public synchronized void backupTaxiRouteValueSync(Route route) {
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getSharedPreferencesHelperInstance(context);
            if (route != null) {
                sharedPreferencesHelper.setString(BACKUP_TAXI_ROUTE, gson.toJson(route));
            } else {
                sharedPreferencesHelper.remove(BACKUP_TAXI_ROUTE);
            }
        }
    }
}
