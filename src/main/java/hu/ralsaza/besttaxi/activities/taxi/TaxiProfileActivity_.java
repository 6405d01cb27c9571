/*
 * Subclass of TaxiProfileActivity that adds AndroidAnnotations view-change notification and intent
 * building. During onCreate its own OnViewChangedNotifier is made current, and each setContentView
 * variant notifies it after the content is set; this happens inside super.onCreate. The static
 * intent methods return an IntentBuilder_ that targets this subclass, starting from either a
 * Context or a support Fragment.
 */
package hu.ralsaza.besttaxi.activities.taxi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxiProfileActivity_
  extends TaxiProfileActivity
  implements HasViews
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is kept and put back after super.onCreate, so the swap lasts only
    // while this activity is being created.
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only below API level 5 does a first back-key press call onBackPressed; the key is still
    // passed to super afterwards.
    if (SdkVersionHelper.getSdkInt() < 5) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          if (event.getRepeatCount() == 0) {
            onBackPressed();
          }
          break;
        default:
          break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The Intent Builder for the {@link TaxiProfileActivity} activity.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_>
  {

    private Fragment supportFragment;

    public IntentBuilder_(Context context) {
      super(context, TaxiProfileActivity_.class);
    }

    /**
     * The fragment is kept so that startForResult delivers the result to the fragment rather than
     * to its activity.
     */
    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), TaxiProfileActivity_.class);
      supportFragment = fragment;
    }

    @Override
    public void startForResult(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        super.startForResult(requestCode);
      }
    }

  }

}
