/*
 * Extends TaxiMainActivity to set up the inherited preferenceClient before the parent's onCreate
 * runs, and to notify view-change listeners after every setContentView. It also moves several
 * inherited methods onto other threads. setSupportActionBarProgress is posted to the main thread.
 * The tracking methods, setActionBarProgressBar and onRequestFinished run as BackgroundExecutor
 * tasks, each wrapped so that a failure reaches the thread's default uncaught handler. The static
 * intent(...) methods return an IntentBuilder_ that starts this activity from a Context or from a
 * support Fragment.
 */
package hu.ralsaza.besttaxi.activities.taxi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.core.preferences.PreferenceClient_;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxiMainActivity_
    extends TaxiMainActivity
    implements HasViews
{

    /**
     * Installed as the current notifier only while onCreate runs, and fired after each
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, and the code puts that one back once
        // the parent's onCreate has finished. Only work done during this onCreate reports to this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so preferenceClient is already assigned while the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        preferenceClient = PreferenceClient_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The parent sets the layout first, so listeners notified on the next line can find the
        // new views.
        super.setContentView(layoutResID);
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

    /**
     * Returns a builder that starts this class rather than TaxiMainActivity.
     */
    public static TaxiMainActivity_.IntentBuilder_ intent(Context context) {
        return new TaxiMainActivity_.IntentBuilder_(context);
    }

    public static TaxiMainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TaxiMainActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is called explicitly only when SdkVersionHelper.getSdkInt() is below 5, and only
        // on the first BACK event (repeat count 0), so a held key does not fire it again.
        // super.onKeyDown runs in every case.
        if ((SdkVersionHelper.getSdkInt() <5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSupportActionBarProgress(final int progress) {
        // Returns at once; the parent's progress update runs later, on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                TaxiMainActivity_.super.setSupportActionBarProgress(progress);
            }
        });
    }

    @Override
    public void startFirstPageTracking() {
        // Task arguments are id "", a delay of 3000 ms and the serial "firstPageTracking". The
        // parent method therefore runs on a background thread about three seconds later. Tasks
        // that share a serial run one after another.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000, "firstPageTracking") {

            @Override
            public void execute() {
                try {
                    TaxiMainActivity_.super.startFirstPageTracking();
                } catch (Throwable e) {
                    // Hands any Throwable to the default uncaught handler, so an error in the task
                    // is reported like a crash on that thread rather than dropped inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void setActionBarProgressBar(final int progress) {
        // Zero delay and an empty serial mean the parent method runs as soon as an executor thread
        // is free, with no ordering against other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    TaxiMainActivity_.super.setActionBarProgressBar(progress);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void startAllRouteTracking() {
        // Same three-second delayed background run as the first-page tracking, but under its own
        // serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000, "allrouteTracking") {

            @Override
            public void execute() {
                try {
                    TaxiMainActivity_.super.startAllRouteTracking();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void startMapPageTracking() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000, "mapPageTracking") {

            @Override
            public void execute() {
                try {
                    TaxiMainActivity_.super.startMapPageTracking();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onRequestFinished(final BestTaxiRequestType type, final JsonObject response) {
        // Responses are handled off the main thread under one serial, so two responses are
        // processed one at a time in the order they were submitted.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "mainActivityRequestFinished") {

            @Override
            public void execute() {
                try {
                    TaxiMainActivity_.super.onRequestFinished(type, response);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builder that remembers an optional support Fragment, so a result can be delivered to that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TaxiMainActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TaxiMainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TaxiMainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the fragment starts the activity, so the result returns to the
            // fragment's onActivityResult. Otherwise the base builder starts it from the context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
