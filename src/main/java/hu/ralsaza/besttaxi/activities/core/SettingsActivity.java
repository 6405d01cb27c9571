/*
 * Builds the settings screen from the settings_prefs XML, then trims it to the user: the taxi user
 * category stays only for DRIVER accounts, and the profile and delete entries stay only for
 * logged-in users. onCreate also installs a process-wide crash handler that stores an ErrorMessage
 * row, opens AlertActivity_ with a generic error text and exits. Each remaining entry gets a click
 * listener that opens another screen. The account type read in onCreate is kept in a field so the
 * profile listener can choose between the passenger and taxi editors. No request is sent from
 * here, so onRequestFinished does nothing.
 */
package hu.ralsaza.besttaxi.activities.core;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiProfileEditActivity_;
import hu.ralsaza.besttaxi.activities.user.ProfileActivity;
import hu.ralsaza.besttaxi.entities.ErrorMessage;
import hu.ralsaza.besttaxi.enums.AccountType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.ErrorUtil;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import java.util.Date;

/**
 * Activity for display the application settings.
 */
public class SettingsActivity extends PreferenceActivity implements BestTaxiRequestActivityListener {
	/**
	 * Read once in onCreate; when false, the profile and delete entries are removed at the end of
	 * onCreate.
	 */
	boolean isloggedinUser;
	PreferenceScreen defPrefScreen;
	PreferenceCategory taxiUserCategory;

	/**
	 * Looked up by key in onCreate; a key missing from settings_prefs leaves null, and the later
	 * setOnPreferenceClickListener call would then throw.
	 */
	Preference profilePreference, aboutPreference, privacyPreference, operatorPreference, deleteProfilePreference;
	/**
	 * Account type string saved in onCreate and read later by the profile click listener.
	 */
	String mode;
	
	/**
	 * In this method are assigned screen elements, a listener for the custom error handler
	 * and listeners for the preference click events.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_prefs);
		// The default handler applies to every thread in the process, so it stays in force after
		// this activity finishes.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				
				String report = ErrorUtil.getErrorReport(e);
				String cause = ErrorUtil.getCause(e);
				String exceptionType = ErrorUtil.getExceptionType(e);
				String strackTrace = ErrorUtil.getStrackTrace(e);
		
				Log.e("Report ::", report);
		
				ErrorMessage errorMessage = new ErrorMessage();

				Date date = new Date();
				errorMessage.setMessage(report.toString());
				errorMessage.setRecordDate(date);
				errorMessage.setActive(true);
				errorMessage.setDevice(ErrorUtil.getDevice());
				errorMessage.setAndroidRelease(ErrorUtil.getAndroidRelease());
				errorMessage.setAndroidSdk(ErrorUtil.getSDK());
				errorMessage.setCause(cause);
				errorMessage.setStackTrace(strackTrace);
				errorMessage.setExceptionType(exceptionType);
				
				// The new id is the current row count plus one; for example, 4 stored messages
				// give id 5.
				long ID = ErrorMessage.listAll(ErrorMessage.class).size() + 1;
				errorMessage.setId(ID);
				// Saved before the alert starts and the process exits, so the report outlives the
				// crash.
				errorMessage.save();// Store the errorMessage in the database

				Intent intent = new Intent(SettingsActivity.this, AlertActivity_.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("message", getString(R.string.global_error));
				SettingsActivity.this.startActivity(intent);
				
				// Ends the process right after the alert is started, so the crashed state does not
				// keep running.
				System.exit(0);
			}
		});

		// Parent screen from which entries are removed further down.
		defPrefScreen = (PreferenceScreen) this.findPreference("settingsPreferenceScreen");

		profilePreference = this.findPreference("editProfile");
		privacyPreference = this.findPreference("privacyPreference");
		aboutPreference = this.findPreference("aboutPreference");
		operatorPreference = this.findPreference("operatorPreference");
		deleteProfilePreference = this.findPreference("deleteProfilePreference");

		isloggedinUser = SharedPreferencesHelper.getIsUserLoggedIn(getApplicationContext());
		taxiUserCategory = (PreferenceCategory) this.findPreference("taxiUserCategory");

		mode = SharedPreferencesHelper.getDefaultAccountType(getApplicationContext());

		// Every mode other than DRIVER hides the taxi category; a null mode would throw here.
		if (!mode.equals(AccountType.DRIVER.toString())) {
			defPrefScreen.removePreference(taxiUserCategory);
		}

		profilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The constant is compared first, so a null mode does not throw and falls to the
				// taxi editor branch, as does DRIVER.
				if (AccountType.PASSENGER.toString().equals(mode) || AccountType.DEMO.toString().equals(mode)) {
					Intent i = new Intent(SettingsActivity.this, ProfileActivity.class);
					startActivity(i);
					// Settings closes, so back from the profile screen does not return here.
					finish();
				} else {
					SharedPreferencesHelper.getSharedPreferencesHelperInstance(getApplicationContext()).setInt("taxiProfEditViewHelp", 0);
					Intent i = new Intent(SettingsActivity.this, TaxiProfileEditActivity_.class);
					startActivity(i);
					finish();
				}
				return true;
			}
		});
		privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Settings stays open, so back from the web view returns here; the title appears
				// in that screen's action bar.
				String contentUrl = BestTaxiRequestUrlFactory.getInstance(SettingsActivity.this).getPrivacyUrl();
				Intent i = new Intent(SettingsActivity.this, WebViewActivity.class);
				i.putExtra(WebViewActivity.CONTENT_ARGS, contentUrl);
				i.putExtra(WebViewActivity.TITLE_ARGS, getString(R.string.privacy_statement));
				startActivity(i);
				return true;
			}
		});
		aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String contentUrl = BestTaxiRequestUrlFactory.getInstance(SettingsActivity.this).getAboutUrl();
				Intent i = new Intent(SettingsActivity.this, WebViewActivity.class);
				i.putExtra(WebViewActivity.CONTENT_ARGS, contentUrl);
				i.putExtra(WebViewActivity.TITLE_ARGS, getString(R.string.about));
				startActivity(i);

				return true;
			}
		});

		operatorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(SettingsActivity.this, AlertActivity_.class);
				// The true flag makes the alert screen show its operator content; settings is then
				// closed.
				i.putExtra(AlertActivity.OPERATOR_ARG, true);
				startActivity(i);
				finish();
				return true;
			}
		});

		deleteProfilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(SettingsActivity.this, TransparentActivity.class);
				// TransparentActivity needs both the code and the string extras, or it finishes at
				// once; PROFILE_DELETE_CODE selects the delete prompt.
				i.putExtra(TransparentActivity.RequestCode_ARG, TransparentActivity.PROFILE_DELETE_CODE);
				i.putExtra(TransparentActivity.StringRes_ARG, R.string.delete_profile_prompt);
				startActivity(i);
				finish();
				return true;
			}
		});

		// Runs after the listeners are attached, so removed entries keep listeners that can no
		// longer be clicked.
		if (!isloggedinUser) {
			defPrefScreen.removePreference(deleteProfilePreference);
			defPrefScreen.removePreference(profilePreference);
		}
	}

	/**
	 * Empty, because this screen sends no requests.
	 */
	@Override
	public void onRequestFinished(BestTaxiRequestType type, JsonObject response) {
	}

}
