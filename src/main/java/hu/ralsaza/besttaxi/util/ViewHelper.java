/*
 * Returns the view that currently has focus in the given activity, or null when no view is
 * focused.
 */
package hu.ralsaza.besttaxi.util;

import android.app.Activity;
import android.view.View;

public class ViewHelper {

    public static View getCurrentFocus(Activity activity) {
        return activity.getCurrentFocus();
    }

}
