/*
 * Creates a progress dialog that shows a string resource and cannot be dismissed by back or by an
 * outside touch. The caller shows and dismisses it.
 */
package hu.ralsaza.besttaxi.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper {

    public static ProgressDialog getPhotoProgressDialog(Context ctx, int textResource) {
        ProgressDialog progress = new ProgressDialog(ctx);
        progress.setMessage(ctx.getString(textResource));
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        return progress;
    }

}
