/*
 * Extends TaxiPastOrderActivity to move its work between threads. getData and onRequestFinished
 * run as BackgroundExecutor tasks. setRoutesList and enableAllLayoutElement, which touch views,
 * are posted to the main looper. A response is therefore parsed off the UI thread, and the list
 * update that follows hops back onto the UI thread. The class also reports view changes from
 * onCreate and setContentView, and offers intent builders like the other activity.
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

import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxiPastOrderActivity_
    extends TaxiPastOrderActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper; used by the two view-updating overrides.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier for the duration of onCreate and restores the previous
        // one afterwards.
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

    public static TaxiPastOrderActivity_.IntentBuilder_ intent(Context context) {
        return new TaxiPastOrderActivity_.IntentBuilder_(context);
    }

    public static TaxiPastOrderActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TaxiPastOrderActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() <5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The parent's onRequestFinished calls setRoutesList on an executor thread. Posting here makes
     * the adapter and list-view updates run on the main thread.
     */
    @Override
    public void setRoutesList() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                TaxiPastOrderActivity_.super.setRoutesList();
            }
        });
    }

    @Override
    public void enableAllLayoutElement() {
        // Re-enabling clicks and ending the refresh touch views, so they are posted to the main
        // thread like setRoutesList.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                TaxiPastOrderActivity_.super.enableAllLayoutElement();
            }
        });
    }

    @Override
    public void getData() {
        // Zero delay and no serial: the request is sent on the next free executor thread, so
        // onResume and a pull can each start one.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    TaxiPastOrderActivity_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onRequestFinished(final BestTaxiRequestType type, final JsonObject response) {
        // A serial is used, so overlapping responses are parsed one at a time, in submission
        // order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "taxipastorder_requestfinish") {

            @Override
            public void execute() {
                try {
                    TaxiPastOrderActivity_.super.onRequestFinished(type, response);
                } catch (Throwable e) {
                    // Any Throwable from parsing reaches the default uncaught handler instead of
                    // vanishing in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TaxiPastOrderActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TaxiPastOrderActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TaxiPastOrderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the result returns to that fragment; without one, the base builder
            // starts the activity from the context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
