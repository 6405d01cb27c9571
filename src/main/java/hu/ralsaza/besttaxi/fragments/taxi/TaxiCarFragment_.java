/*
 * Adds threading to TaxiCarFragment. Photo progress, toasts, car and brand responses and
 * setContent are posted to the main looper, while getData, sendCarModifyRequest,
 * processCarModifyResponse and onRequestFinished run through BackgroundExecutor. Any of these
 * methods called from a background task therefore reaches the screen only through a main-thread
 * post. The content view kept from onCreateView backs findViewById for the view-change listeners
 * notified in onViewCreated, and builder() produces this subclass with the builder's arguments.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxiCarFragment_
    extends TaxiCarFragment
    implements HasViews
{


    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed while init_ and super.onCreate run, so views
        // registered then attach here; afterwards the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored a content view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies registered listeners that views can now be looked up through findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void showPhotoProgress() {
        // Like every posted method here, it returns immediately and runs the base version later on
        // the main thread. Posted calls run in the order they were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiCarFragment_.super.showPhotoProgress();
            }
        });
    }

    @Override
    public void processGetCarResponse(final JsonObject object) {
        // The same JsonObject reference is handed to the later main-thread run, so the caller has
        // returned before the response is processed.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiCarFragment_.super.processGetCarResponse(object);
            }
        });
    }

    @Override
    public void showToast(final int resource) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiCarFragment_.super.showToast(resource);
            }
        });
    }

    @Override
    public void processGetCarBrandsResponse(final JsonObject object) {
        // The brand response is also processed on the main thread, after this call has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiCarFragment_.super.processGetCarBrandsResponse(object);
            }
        });
    }

    @Override
    public void setContent() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiCarFragment_.super.setContent();
            }
        });
    }

    @Override
    public void hidePhotoProgress() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiCarFragment_.super.hidePhotoProgress();
            }
        });
    }

    @Override
    public void processCarModifyResponse(final JsonObject object) {
        // Runs without delay on a background thread. Any Throwable is forwarded to the default
        // uncaught-exception handler instead of being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TaxiCarFragment_.super.processCarModifyResponse(object);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getData() {
        // Unlike the other background tasks, getData is delayed: it starts 300 ms after the call,
        // on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 300, "") {


            @Override
            public void execute() {
                try {
                    TaxiCarFragment_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendCarModifyRequest() {
        // The modify request is sent off the main thread, so the caller does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TaxiCarFragment_.super.sendCarModifyRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onRequestFinished(final BestTaxiRequestType requestType, final JsonObject object) {
        // Response handling runs in the background. UI work it triggers through the posted methods
        // above goes back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TaxiCarFragment_.super.onRequestFinished(requestType, object);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TaxiCarFragment>
    {


        @Override
        public TaxiCarFragment build() {
            // Builds this subclass, so the threading overrides apply, and passes on the builder's
            // arguments.
            TaxiCarFragment_ fragment_ = new TaxiCarFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
