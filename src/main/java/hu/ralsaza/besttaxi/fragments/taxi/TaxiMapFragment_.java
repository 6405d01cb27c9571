/*
 * Adds threading and injection to TaxiMapFragment. Marker, camera and button methods are posted to
 * the main looper, while getData and onRequestFinished run on BackgroundExecutor serials getdata3
 * and requestFinished3. preferenceClient is fetched in init_ before super.onCreate, so it is
 * already set when the base onCreate runs. findViewById searches the view kept from onCreateView,
 * and builder() creates this subclass with the builder's arguments.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.core.preferences.PreferenceClient_;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

import java.util.Date;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxiMapFragment_
    extends TaxiMapFragment
    implements HasViews
{


    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current while init_ and super.onCreate run; afterwards
        // the previous notifier is restored.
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
        // Needs getActivity, which is available here because onCreate runs after the fragment is
        // attached.
        preferenceClient = PreferenceClient_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners learn that views can now be resolved through findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void addMarkersToMap(final Float lat, final Float lon, final int markerType, final Long id, final Date timestamp) {
        // All five arguments are captured for the later main-thread run, so the marker is added
        // after this call has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiMapFragment_.super.addMarkersToMap(lat, lon, markerType, id, timestamp);
            }
        });
    }

    @Override
    public void redrawMarkers() {
        // Redrawing runs on the main thread, in order after any marker additions posted earlier.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiMapFragment_.super.redrawMarkers();
            }
        });
    }

    @Override
    public void addAcceptedRouteMarker() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiMapFragment_.super.addAcceptedRouteMarker();
            }
        });
    }

    @Override
    public void showMyRouteButton() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiMapFragment_.super.showMyRouteButton();
            }
        });
    }

    @Override
    public void zoomCameraIn() {
        // The camera moves later on the main thread, after this call has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TaxiMapFragment_.super.zoomCameraIn();
            }
        });
    }

    @Override
    public void checkCamerasInProjection(final List<LatLng> cameraLocations) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The list reference is captured for the main-thread run, so the projection check
                // happens after this call has returned.
                TaxiMapFragment_.super.checkCamerasInProjection(cameraLocations);
            }
        });
    }

    @Override
    public void getData() {
        // getdata3 serializes the calls, so overlapping fetches run one after another. A Throwable
        // reaches the default uncaught-exception handler instead of being lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "getdata3") {


            @Override
            public void execute() {
                try {
                    TaxiMapFragment_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onRequestFinished(final BestTaxiRequestType requestType, final JsonObject object) {
        // Responses are handled one at a time on the requestFinished3 serial, apart from getData.
        // Map changes they trigger go back to the main thread through the posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "requestFinished3") {


            @Override
            public void execute() {
                try {
                    TaxiMapFragment_.super.onRequestFinished(requestType, object);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TaxiMapFragment>
    {


        @Override
        public TaxiMapFragment build() {
            // Building this subclass, with the builder's arguments, is what gives the fragment
            // these threading overrides.
            TaxiMapFragment_ fragment_ = new TaxiMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
