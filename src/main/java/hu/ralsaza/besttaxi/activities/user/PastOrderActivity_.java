/*
 * Subclass of PastOrderActivity that routes its UI, data and request-result calls onto the right
 * threads and adds a builder for launching it. onCreate installs this instance's view-change
 * notifier around the superclass setup, and each setContentView variant then tells registered
 * listeners that views are ready. setRoutesToAdapter, getData and the two layout toggles are
 * posted to the main thread. onRequestFinished runs the superclass handler on a background
 * executor.
 */
package hu.ralsaza.besttaxi.activities.user;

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

public final class PastOrderActivity_
  extends PastOrderActivity
  implements HasViews
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in for the duration of setup and the previous one restored
    // afterwards, so views registered during init_ and super.onCreate bind to this activity only.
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
    // Listeners are notified only after the layout is attached, so view lookups they make can
    // succeed.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view,params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Below SDK level 5 the first back press, with a repeat count of 0, is mapped to
    // onBackPressed; the event still reaches super either way.
    if ((SdkVersionHelper.getSdkInt()< 5)) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          if (event.getRepeatCount() == 0) {
            onBackPressed();
          }
          break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void setRoutesToAdapter() {
    // Posting defers the call even when already on the main thread, so the caller returns before
    // the superclass code runs.
    handler_.post(new Runnable() {


      @Override
      public void run() {
          PastOrderActivity_.super.setRoutesToAdapter();
      }
    }
    );
  }

  @Override
  public void getData() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
          PastOrderActivity_.super.getData();
      }
    }
    );
  }

  @Override
  public void disableAllLayoutElement() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
          PastOrderActivity_.super.disableAllLayoutElement();
      }
    }
    );
  }

  @Override
  public void enableAllLayoutElement() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
          PastOrderActivity_.super.enableAllLayoutElement();
      }
    }
    );
  }

  @Override
  public void onRequestFinished(final BestTaxiRequestType requestType, final JsonObject jsonObject) {
    // Tasks sharing the serial key "pastorder_requestfinished" run one at a time, in order, off
    // the UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "pastorder_requestfinished") {


      @Override
      public void execute() {
        try {
          PastOrderActivity_.super.onRequestFinished(requestType, jsonObject);
        } catch (Throwable e) {
          // A failure is handed to the process-wide uncaught handler rather than being lost inside
          // the background task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, PastOrderActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity supplies the context, while the fragment itself is kept so it can
      // receive results.
      super(fragment.getActivity(), PastOrderActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public void startForResult(int requestCode) {
      // When the builder came from a fragment, the result goes to that fragment instead of its
      // activity.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent,requestCode);
      } else {
        super.startForResult(requestCode);
      }
    }

  }

}
