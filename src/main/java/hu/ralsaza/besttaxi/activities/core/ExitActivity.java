package hu.ralsaza.besttaxi.activities.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that finishes immediately; used to close the application
 */
public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once; started on a cleared task, it leaves no screen of the app behind.
        finish();
    }
}
