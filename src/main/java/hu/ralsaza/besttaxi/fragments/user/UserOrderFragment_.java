/*
 * Extends UserOrderFragment so that preferenceClient is set before the superclass onCreate, and so
 * that lookups by id search the inflated root view. getNearByTaxiActivity runs its superclass body
 * on BackgroundExecutor, and its errors go to the default uncaught exception handler. Instances
 * come from builder().
 */
package hu.ralsaza.besttaxi.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserOrderFragment_
  extends UserOrderFragment
  implements HasViews
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The current notifier is swapped in and restored around init_ and super.onCreate, so only
    // registrations made during creation attach here.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // This returns null until onCreateView has kept a view.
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
    preferenceClient = hu.ralsaza.besttaxi.core.preferences.PreferenceClient_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void getNearByTaxiActivity(final JsonObject jsonObject) {
    // The call returns immediately, and the superclass body runs on a background thread with
    // jsonObject captured by reference.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          UserOrderFragment_.super.getNearByTaxiActivity(jsonObject);
        } catch (Throwable exception) {
          // Errors are forwarded instead of being lost inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
        }
      }

    });
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, UserOrderFragment>
  {


    @Override
    public UserOrderFragment build() {
      // build() returns this subclass, so preferenceClient injection and background dispatch
      // apply, and the builder's arguments are attached.
      UserOrderFragment_ fragment_ = new UserOrderFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
