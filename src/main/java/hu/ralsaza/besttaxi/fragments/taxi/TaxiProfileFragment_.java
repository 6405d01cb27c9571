/*
 * Subclass of TaxiProfileFragment that changes the thread its methods run on: its six UI methods
 * are posted to the main looper, while getData and onRequestFinished run as background tasks. A
 * request reply is therefore handled off the UI thread, and any UI update it makes through those
 * methods lands back on the main thread. It keeps the view returned by onCreateView for
 * findViewById and fires its own view-changed notifier after onViewCreated, though init_ registers
 * no listener.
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

public final class TaxiProfileFragment_ extends TaxiProfileFragment implements
		HasViews {

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Bound to the main looper, so posts made from background tasks run on the UI thread whatever
	 * thread calls them.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static TaxiProfileFragment_.FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public View findViewById(int id) {
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		return contentView_;
	}

	private void init_(Bundle savedInstanceState) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void showPhotoProgress() {
		// Posting means the call returns before the progress is shown; even a call from the UI
		// thread runs on a later pass of the loop.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				TaxiProfileFragment_.super.showPhotoProgress();
			}
		});
	}

	@Override
	public void initViewWithUserAccount() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				TaxiProfileFragment_.super.initViewWithUserAccount();
			}
		});
	}

	@Override
	public void loadImage(final String url) {
		// url is captured as final so the posted runnable can pass it on.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				TaxiProfileFragment_.super.loadImage(url);
			}
		});
	}

	@Override
	public void setContent() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				TaxiProfileFragment_.super.setContent();
			}
		});
	}

	@Override
	public void hidePhotoProgress() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				TaxiProfileFragment_.super.hidePhotoProgress();
			}
		});
	}

	@Override
	public void showToast(final int stringResourseId) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				TaxiProfileFragment_.super.showToast(stringResourseId);
			}
		});
	}

	@Override
	public void onRequestFinished(final BestTaxiRequestType requestType,
			final JsonObject response) {
		// With delay 0 the parent's reply handling starts right away on a background thread, so it
		// must reach views only through the posted methods above; any throwable goes to the
		// default uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					TaxiProfileFragment_.super.onRequestFinished(requestType,
							response);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void getData() {
		// Runs the parent's request 300 ms later off the UI thread; failures reach the default
		// uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 300, "") {
			@Override
			public void execute() {
				try {
					TaxiProfileFragment_.super.getData();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * Builder that creates a TaxiProfileFragment_ and sets the collected args as its arguments.
	 */
	public static class FragmentBuilder_ extends
			FragmentBuilder<FragmentBuilder_, TaxiProfileFragment> {

		@Override
		public TaxiProfileFragment build() {
			TaxiProfileFragment_ fragment_ = new TaxiProfileFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
