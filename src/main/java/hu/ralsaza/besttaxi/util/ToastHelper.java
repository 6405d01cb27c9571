package hu.ralsaza.besttaxi.util;

import android.content.Context;
import android.graphics.Color;

import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.SuperToast.Animations;
import com.github.johnpersano.supertoasts.SuperToast.Background;
import com.github.johnpersano.supertoasts.SuperToast.Icon;
import com.github.johnpersano.supertoasts.SuperToast.IconPosition;
import com.github.johnpersano.supertoasts.SuperToast.Type;

import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;

/**
 * All overloads use identical styling. The int variants take a string resource id; the String
 * variants take literal text.
 */
public class ToastHelper {

    public static void showToast(int id, Context context) {
        final SuperToast superToast = new SuperToast(context);
        superToast.c(2750);
        superToast.a(context.getString(id));
        superToast.a(Animations.FLYIN);
        superToast.d(Background.e);
        superToast.a(Icon.Dark.c, IconPosition.LEFT);
        superToast.a(Color.WHITE);
        superToast.b(16);
        superToast.a();
    }

    public static void showToast(String text, Context context) {
        final SuperToast superToast = new SuperToast(context);
        superToast.c(2750);
        superToast.a(text);
        superToast.a(Animations.FLYIN);
        superToast.d(Background.e);
        superToast.a(Icon.Dark.c, IconPosition.LEFT);
        superToast.a(Color.WHITE);
        superToast.b(16);
        superToast.a();
    }

    public static void showSuperToastCard(int resId, Context context) {
        // The application must be a BestTaxiApplication, or this cast throws.
        BestTaxiApplication application = (BestTaxiApplication) context.getApplicationContext();
        BaseActivity activity = application.getCurrentActivity();

        // The card is built on the application's current activity. The passed context only
        // supplies the string and reaches the application.
        SuperCardToast superCardToast = new SuperCardToast(activity, Type.STANDARD);
        superCardToast.a(Animations.FLYIN);
        superCardToast.a(context.getString(resId));
        superCardToast.c(Background.e);
        superCardToast.a(16);
        superCardToast.b(2750);
        superCardToast.a(Icon.Dark.c, IconPosition.LEFT);
        superCardToast.a();
    }

    public static void showSuperToastCard(String text, Context context) {
        BestTaxiApplication application = (BestTaxiApplication) context.getApplicationContext();
        BaseActivity activity = application.getCurrentActivity();

        // Same setup as the resource-id card, just applied in a different order.
        SuperCardToast superCardToast = new SuperCardToast(activity, Type.STANDARD);
        superCardToast.a(Animations.FLYIN);
        superCardToast.b(2750);
        superCardToast.a(text);
        superCardToast.c(Background.e);
        superCardToast.a(16);
        superCardToast.a(Icon.Dark.c, IconPosition.LEFT);
        superCardToast.a();
    }

}
