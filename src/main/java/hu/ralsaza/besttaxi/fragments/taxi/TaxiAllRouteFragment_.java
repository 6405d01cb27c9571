/*
 * Wraps TaxiAllRouteFragment so that its work runs on the right thread. List, count and
 * refresh-completion updates are posted to the main looper, while getData and onRequestFinished
 * run on BackgroundExecutor. onRequestFinished calls those UI methods through this subclass, so
 * responses are parsed in the background and only the view updates move back to the main thread.
 * The class also injects preferenceClient during onCreate and exposes its content view to
 * view-change listeners.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.core.preferences.PreferenceClient_;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxiAllRouteFragment_
    extends TaxiAllRouteFragment
    implements HasViews
{


    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own during init_ and
        // super.onCreate, so view listeners registered in that window attach here. The previous
        // notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Until onCreateView has stored the content view there is nothing to search, so lookups
        // return null.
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
        preferenceClient = PreferenceClient_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once the view exists, registered listeners are told that they can resolve views through
        // findViewById above.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void setAllRouteListView(final ArrayList<Route> tempList) {
        // Posting lets the caller return at once. The list update runs later on the main thread,
        // in posting order with the count and refresh updates.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiAllRouteFragment_.super.setAllRouteListView(tempList);
            }
        });
    }

    @Override
    public void setTaxiCountTextView(final Integer count, final Integer radius) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiAllRouteFragment_.super.setTaxiCountTextView(count, radius);
            }
        });
    }

    @Override
    public void enableFragmentLayout() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiAllRouteFragment_.super.enableFragmentLayout();
            }
        });
    }

    @Override
    public void getData() {
        // Runs with no delay on the getdata2 serial, so overlapping calls execute one after
        // another. A Throwable is passed to the default uncaught-exception handler instead of
        // being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "getdata2") {


            @Override
            public void execute() {
                try {
                    TaxiAllRouteFragment_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onRequestFinished(final BestTaxiRequestType type, final JsonObject object) {
        // Responses use their own serial, requestFinished2, so they are handled one at a time in
        // submission order, independently of getData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "requestFinished2") {


            @Override
            public void execute() {
                try {
                    TaxiAllRouteFragment_.super.onRequestFinished(type, object);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TaxiAllRouteFragment>
    {


        @Override
        public TaxiAllRouteFragment build() {
            TaxiAllRouteFragment_ fragment_ = new TaxiAllRouteFragment_();
            // The builder's arguments become the fragment's arguments. Building this subclass is
            // what activates the threading overrides above.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
