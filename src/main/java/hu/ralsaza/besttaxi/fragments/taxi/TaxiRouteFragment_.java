/*
 * Extends TaxiRouteFragment so that its resource strings and preference client are set before the
 * superclass onCreate runs, and so that lookups by id search the root view the superclass
 * inflates. Each overridden UI method is posted to a main-looper Handler and later runs the
 * superclass body on the UI thread. onRequestFinished and getData instead run the superclass body
 * on BackgroundExecutor, and any Throwable is handed to the default uncaught exception handler.
 * Instances come from builder(), whose build() returns this subclass with the builder's arguments
 * attached.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxiRouteFragment_
  extends TaxiRouteFragment
  implements HasViews
{

  /**
   * Listeners registered while this notifier is installed as the current one during onCreate are
   * told once, in onViewCreated, that the views exist.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Null until onCreateView returns, and it stays null if the superclass returns no view.
   */
  private View contentView_;
  /**
   * Bound to the main looper, so posted runnables run later on the UI thread in posting order,
   * even when the caller is already on the UI thread.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this fragment's notifier as the current one and keeps the old one, which is
    // restored after super.onCreate so that later registrations do not land here.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs first so that the string fields and preferenceClient are already set when the
    // superclass onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Before onCreateView there is no view tree to search, so this returns null instead of
    // failing.
    if (contentView_ == null) {
      return null;
    }
    return (contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return contentView_;
  }

  private void init_(Bundle savedInstanceState) {
    // getActivity() is non-null here because a fragment is attached before onCreate is called.
    Resources resources_ = getActivity().getResources();
    this.activeRoutesString = resources_.getString(R.string.active_routes);
    this.rankableRouteString = resources_.getString(R.string.rankable_routes);
    preferenceClient = hu.ralsaza.besttaxi.core.preferences.PreferenceClient_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Listeners are told only after the superclass has set up the view.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void checkTaxiAccountIsActive(final JsonObject taxiJson) {
    // The caller returns at once, and the body runs on a later turn of the main loop; taxiJson is
    // captured by reference, so changes made to it before then are seen.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        // Calling the parent body directly is needed here, because calling the overridden method
        // would just post again, and that would never end.
        TaxiRouteFragment_.super.checkTaxiAccountIsActive(taxiJson);
      }
    });
  }

  @Override
  public void changeRouteSuspendLayout() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.changeRouteSuspendLayout();
      }
    });
  }

  @Override
  public void showRouteSuspendedLayout(final Route suspendedRoute) {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.showRouteSuspendedLayout(suspendedRoute);
      }
    });
  }

  @Override
  public void initTaxiActiveRankableRouteListAdapter(final ArrayList<Route> tempList, final String routesTitle) {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.initTaxiActiveRankableRouteListAdapter(tempList, routesTitle);
      }
    });
  }

  @Override
  public void startWork() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.startWork();
      }
    });
  }

  @Override
  public void initActiveRouteListAdapter(final ArrayList<Route> tempList) {
    // The list is captured by reference and is not copied, so the adapter sees any later changes
    // the caller makes to it before this runs.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.initActiveRouteListAdapter(tempList);
      }
    });
  }

  @Override
  public void showStartWorkLayout() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.showStartWorkLayout();
      }
    });
  }

  @Override
  public void clearActiveRouteAdapter() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.clearActiveRouteAdapter();
      }
    });
  }

  @Override
  public void showToast(final int stringRes) {
    // The resource id is resolved into text only when the runnable runs on the UI thread.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.showToast(stringRes);
      }
    });
  }

  @Override
  public void showTaxiPickLayout(final Route selectedRoute) {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.showTaxiPickLayout(selectedRoute);
      }
    });
  }

  @Override
  public void changeLayout() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.changeLayout();
      }
    });
  }

  @Override
  public void endWork() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.endWork();
      }
    });
  }

  @Override
  public void hideStartWorkLayout() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.hideStartWorkLayout();
      }
    });
  }

  @Override
  public void onFragmentLayoutEnable() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        TaxiRouteFragment_.super.onFragmentLayoutEnable();
      }
    });
  }

  @Override
  public void onRequestFinished(final BestTaxiRequestType requestType, final JsonObject jsonObject) {
    // The tasks have no delay and share the serial "requestFinish", so BackgroundExecutor runs
    // finished-request handlers one at a time in submission order.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "requestFinish") {


      @Override
      public void execute() {
        try {
          // Runs off the UI thread, and UI methods it calls dispatch to the overrides above, which
          // post back to the main thread.
          TaxiRouteFragment_.super.onRequestFinished(requestType, jsonObject);
        } catch (Throwable exception) {
          // The executor would otherwise swallow the error, so it is passed to the process-wide
          // handler with the worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
        }
      }

    });
  }

  @Override
  public void getData() {
    // Its serial differs from the one onRequestFinished uses, so a getData call can overlap with a
    // request handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "getdata1") {


      @Override
      public void execute() {
        try {
          TaxiRouteFragment_.super.getData();
        } catch (Throwable exception) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
        }
      }

    });
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, TaxiRouteFragment>
  {


    @Override
    public TaxiRouteFragment build() {
      // This creates the subclass so that the wiring above applies, and the arguments gathered by
      // the builder become the fragment's arguments.
      TaxiRouteFragment_ fragment_ = new TaxiRouteFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
