package hu.ralsaza.besttaxi.services.beans;

import android.content.Context;

/**
 * Subclass with a new instance per caller, so each activity keeps its own pages. The bean needs
 * no context.
 */
public final class NavigationController_
    extends NavigationController
{

    public static NavigationController_ getInstance_(Context context) {
        return new NavigationController_();
    }

}
