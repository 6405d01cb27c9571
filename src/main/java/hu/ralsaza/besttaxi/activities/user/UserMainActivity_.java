/*
 * A subclass of UserMainActivity that adds view wiring, background work and intent building on top
 * of it. During onCreate it installs its own OnViewChangedNotifier as the current notifier, so
 * listeners registered while the parent's onCreate runs attach to it, and then it puts the
 * previous notifier back. Each setContentView overload then fires that notifier against this
 * activity. It also moves getAllRouteOrders onto BackgroundExecutor, routes the back key on very
 * old platforms, and offers IntentBuilder_ to start the screen from a Context or a support
 * Fragment.
 */
package hu.ralsaza.besttaxi.activities.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserMainActivity_
    extends UserMainActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround super.onCreate: anything registered in between goes to this
        // instance's notifier, and restoring the saved one afterwards leaves the shared notifier
        // as it was before this activity was created.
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
        // The notifier fires only after the content is set, so its listeners can find the new
        // views through this HasViews instance.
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

    public static UserMainActivity_.IntentBuilder_ intent(Context context) {
        return new UserMainActivity_.IntentBuilder_(context);
    }

    public static UserMainActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UserMainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Below SDK level 5 the platform has no onBackPressed callback of its own, so the
                // first, non-repeated back press is sent there by hand; the event still goes on to
                // super.onKeyDown.
                if (SdkVersionHelper.getSdkInt() < 5) {
                    if (keyEvent.getRepeatCount() == 0) {
                        this.onBackPressed();
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void getAllRouteOrders() {
        // With an empty id, zero delay and an empty serial, the parent's method runs on a worker
        // thread and this call returns without waiting; any throwable is handed to the default
        // uncaught-exception handler rather than left inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    UserMainActivity_.super.getAllRouteOrders();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserMainActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserMainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, because its activity supplies the Context for
            // the intent.
            super(fragment.getActivity(), UserMainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // When the builder was made from a fragment, the result goes back to that fragment's
            // onActivityResult; otherwise the Context-based start is used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
