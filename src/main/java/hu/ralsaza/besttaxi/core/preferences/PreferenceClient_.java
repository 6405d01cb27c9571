package hu.ralsaza.besttaxi.core.preferences;

import android.content.Context;

/**
 * Singleton subclass: the first call creates the instance on the application context, later
 * calls return it whatever context they pass.
 */
public final class PreferenceClient_
    extends PreferenceClient
{

    private Context context_;
    private static PreferenceClient_ instance_;

    private PreferenceClient_(Context context) {
        context_ = context;
    }

    public static PreferenceClient_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new PreferenceClient_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
