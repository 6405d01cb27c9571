/*
 * Subclass that newInstance and its builder create; it moves getData onto a background task and
 * rebinds the three views by id once the view exists. onCreate installs its own
 * OnViewChangedNotifier while init_ registers this fragment, then restores the previous one.
 * onViewCreated later fires that notifier, which calls onViewChanged to look the views up through
 * findViewById on the root kept from onCreateView, and then afterViews runs.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.ralsaza.besttaxi.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxiPermitFragment_ extends TaxiPermitFragment implements
		HasViews, OnViewChangedListener {

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap must surround init_, because registerOnViewChangedListener attaches to
		// whichever notifier is current at that moment.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static TaxiPermitFragment_.FragmentBuilder_ builder() {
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
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		permitImageButton = (ImageView) hasViews
				.findViewById(R.id.taxiPermitImageButton);
		saveButton = (LinearLayout) hasViews
				.findViewById(R.id.taxiPermitConfirmButton);
		topScrollView = (LinearLayout) hasViews
				.findViewById(R.id.taxiPermitProfileTopScrollview);
		afterViews();
	}

	@Override
	public void getData() {
		// Each call is queued with a 300 ms delay and runs the parent's request off the UI thread;
		// any throwable is handed to the default uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 300, "") {
			@Override
			public void execute() {
				try {
					TaxiPermitFragment_.super.getData();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * Builder alternative to newInstance: the arguments collected in args become the fragment's
	 * arguments.
	 */
	public static class FragmentBuilder_ extends
			FragmentBuilder<FragmentBuilder_, TaxiPermitFragment> {

		@Override
		public TaxiPermitFragment build() {
			TaxiPermitFragment_ fragment_ = new TaxiPermitFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
