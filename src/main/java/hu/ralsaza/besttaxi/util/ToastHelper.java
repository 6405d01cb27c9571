/*
 * Shows orange, info-icon messages with the SuperToasts library, either as a plain SuperToast on
 * any context or as a SuperCardToast tied to the activity that BestTaxiApplication reports as
 * current. Each style has one overload for a string resource id and one for literal text, with the
 * same styling. The card variants set no text colour, while the plain toasts set white text.
 */
package hu.ralsaza.besttaxi.util;

import android.content.Context;
import android.graphics.Color;

import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.SuperToast.Animations;
import com.github.johnpersano.supertoasts.SuperToast.Background;
import com.github.johnpersano.supertoasts.SuperToast.Duration;
import com.github.johnpersano.supertoasts.SuperToast.Icon;
import com.github.johnpersano.supertoasts.SuperToast.IconPosition;
import com.github.johnpersano.supertoasts.SuperToast.TextSize;
import com.github.johnpersano.supertoasts.SuperToast.Type;

import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;

public class ToastHelper {

    /**
     * The id is resolved with context.getString, so an id with no string resource throws at this
     * point.
     */
    public static void showToast(int id, Context context) {
        final SuperToast superToast = new SuperToast(context);
        superToast.setDuration(Duration.MEDIUM);
        superToast.setText(context.getString(id));
        superToast.setAnimations(Animations.FLYIN);
        superToast.setBackground(Background.ORANGE);
        superToast.setIcon(Icon.Dark.INFO, IconPosition.LEFT);
        superToast.setTextColor(Color.WHITE);
        superToast.setTextSize(TextSize.MEDIUM);
        superToast.show();
    }

    public static void showToast(String text, Context context) {
        final SuperToast superToast = new SuperToast(context);
        superToast.setDuration(Duration.MEDIUM);
        superToast.setText(text);
        superToast.setAnimations(Animations.FLYIN);
        superToast.setBackground(Background.ORANGE);
        superToast.setIcon(Icon.Dark.INFO, IconPosition.LEFT);
        superToast.setTextColor(Color.WHITE);
        superToast.setTextSize(TextSize.MEDIUM);
        superToast.show();
    }

    /**
     * The context's application context must be a BestTaxiApplication or the cast fails. The card
     * goes to the activity returned by getCurrentActivity, not to the context passed in.
     */
    public static void showSuperToastCard(int resId, Context context) {
        BestTaxiApplication application = (BestTaxiApplication) context.getApplicationContext();
        BaseActivity activity = application.getCurrentActivity();

        // SuperCardToast is built on an Activity rather than a plain Context, which is why the
        // current activity is looked up first.
        SuperCardToast superCardToast = new SuperCardToast(activity, Type.STANDARD);
        superCardToast.setAnimations(Animations.FLYIN);
        // The text is resolved through the passed context, while the card itself belongs to the
        // current activity.
        superCardToast.setText(context.getString(resId));
        superCardToast.setBackground(Background.ORANGE);
        superCardToast.setTextSize(TextSize.MEDIUM);
        superCardToast.setDuration(Duration.MEDIUM);
        superCardToast.setIcon(Icon.Dark.INFO, IconPosition.LEFT);
        superCardToast.show();
    }

    public static void showSuperToastCard(String text, Context context) {
        BestTaxiApplication application = (BestTaxiApplication) context.getApplicationContext();
        BaseActivity activity = application.getCurrentActivity();

        SuperCardToast superCardToast = new SuperCardToast(activity, Type.STANDARD);
        superCardToast.setAnimations(Animations.FLYIN);
        superCardToast.setDuration(Duration.MEDIUM);
        superCardToast.setText(text);
        superCardToast.setBackground(Background.ORANGE);
        superCardToast.setTextSize(TextSize.MEDIUM);
        superCardToast.setIcon(Icon.Dark.INFO, IconPosition.LEFT);
        superCardToast.show();
    }

}
