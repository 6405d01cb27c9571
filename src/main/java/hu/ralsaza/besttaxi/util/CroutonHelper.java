/*
 * Builds Crouton banners for an activity from a string resource, taking the background colour and
 * display time from two enums that wrap the library's Style colour and Configuration duration
 * values.
 */
package hu.ralsaza.besttaxi.util;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class CroutonHelper {

    /**
     * RED carries the library's holo red, which getCrouton sets as the background colour.
     */
    public enum CROUTON_COLOR {
        RED(Style.holoRedLight);

        private final int colorValue;

        CROUTON_COLOR(int colorValue) {
            this.colorValue = colorValue;
        }
    }

    /**
     * INFINITE keeps the crouton on screen until it is cancelled.
     */
    public enum CROUTON_DURATION {
        INFINITE(Configuration.DURATION_INFINITE);

        private final int duration;

        CROUTON_DURATION(int duration) {
            this.duration = duration;
        }
    }

    /**
     * Builds the crouton without showing it; the caller shows and cancels it.
     */
    public static Crouton getCrouton(int resId, CROUTON_COLOR color, CROUTON_DURATION duration, Activity activity) {
        Style style = new Style.Builder().setBackgroundColorValue(color.colorValue).build();
        Configuration configuration = new Configuration.Builder().setDuration(duration.duration).build();

        Crouton crouton = Crouton.makeText(activity, resId, style);
        // makeText takes only the style, so the duration is attached here as a separate
        // configuration.
        crouton.setConfiguration(configuration);
        return crouton;
    }

}
