/*
 * Shows a static features screen from the activity_features layout, with the window title bar
 * turned off.
 */
package hu.ralsaza.besttaxi.activities.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import hu.ralsaza.besttaxi.R;

/**
 * Activity for display the features of the application
 */
public class FeaturesActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_features);
	}
}
