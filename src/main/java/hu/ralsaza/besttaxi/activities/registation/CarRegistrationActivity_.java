/*
 * Extends CarRegistrationActivity with the AndroidAnnotations hooks. It runs view-change
 * notification around onCreate and setContentView, moves showCropperDialog onto the main thread,
 * and offers an intent builder that can start the screen from a context or a support fragment.
 */
package hu.ralsaza.besttaxi.activities.registation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CarRegistrationActivity_
    extends CarRegistrationActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ and super.onCreate run, so views registered
        // in that window attach to this instance; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are told after the layout is set, so views they look up already exist.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CarRegistrationActivity_.IntentBuilder_ intent(Context context) {
        return new CarRegistrationActivity_.IntentBuilder_(context);
    }

    public static CarRegistrationActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CarRegistrationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only platforms older than SDK level 5 take this path, and only on the first,
        // non-repeated Back press, which then calls onBackPressed.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showCropperDialog(final File savedImg) {
        // The dialog opens later on the UI thread, not before this method returns, so callers on a
        // background thread can use it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CarRegistrationActivity_.super.showCropperDialog(savedImg);
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CarRegistrationActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CarRegistrationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CarRegistrationActivity_.class);
            // Keeping the fragment lets startForResult send the result back to that fragment
            // instead of its activity.
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Without a fragment, the base builder starts the activity from the stored context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
