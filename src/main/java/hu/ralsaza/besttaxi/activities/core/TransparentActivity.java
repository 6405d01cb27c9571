package hu.ralsaza.besttaxi.activities.core;

import android.os.Bundle;

import com.google.gson.JsonObject;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;

/**
 * This activity like the AlertActivity is for display a prompt onto the users screen,
 * but in this case it's show up over the Settings Activity, and shows a prompt for
 * profile deleting.
 */
public class TransparentActivity extends BaseActivity implements ISimpleDialogCancelListener, ISimpleDialogListener {
	SimpleDialogFragment dialogFragment;
	private String message;
	private int requestCode;

	public static final String StringRes_ARG = "StringRes";
	public static final String RequestCode_ARG = "RequestCodeArg";
	/**
	 * This value is both the intent extra and the dialog request code that the button callbacks
	 * switch on.
	 */
	public static final int PROFILE_DELETE_CODE = 141;

	/**
	 * In this method are assigned the screen elements, and we check the arguments.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);

		setTitle(getString(R.string.app_name));
		// Both extras are required. Calling finish() inside onCreate skips onStart and onResume,
		// so no prompt is shown.
		if (getIntent().hasExtra(StringRes_ARG)) {
			if (getIntent().hasExtra(RequestCode_ARG)) {
				// StringRes must be a valid string resource id. A missing value falls back to 0,
				// and getString throws for that.
				message = getString(getIntent().getIntExtra(StringRes_ARG, 0));
				requestCode = getIntent().getIntExtra(RequestCode_ARG, 0);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Here we calling the 'showAlert' method to show the prompt.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The prompt is built on the first resume only; it stays up while the screen is paused.
		if (dialogFragment == null) showAlert(message);
	}

	/**
	 * In this method we prepare the prompt that shown on the screen
	 * @param text the message of the prompt; the prompt itself is built from fixed resources
	 */
	private void showAlert(String text) {
		switch (requestCode) {
		case PROFILE_DELETE_CODE:
			dialogFragment = (SimpleDialogFragment) SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
					.setMessage(R.string.delete_profile_prompt).setNegativeButtonText(R.string.no).setPositiveButtonText(R.string.yes).setRequestCode(PROFILE_DELETE_CODE)
					.setTitle(R.string.delete_profile).show();
			break;

		default:
			break;
		}
	}

	private void deleteProfile() {
		BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this).getInactivateProfileRequest(),
				this, BestTaxiRequestType.INACTIVATEPROFILE);
	}

	private void logout() {
		BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this).getLogoutRequest(),
				this, BestTaxiRequestType.LOGOUT);
	}

	@Override
	public void onRequestFinished(BestTaxiRequestType type, JsonObject response) {
		// After the inactivation response arrives, a logout request follows. The base class still
		// processes every response.
		if (BestTaxiRequestType.INACTIVATEPROFILE.equals(type)) {
			logout();
		}
		super.onRequestFinished(type, response);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		switch (requestCode) {
		case PROFILE_DELETE_CODE:
			finish();
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case PROFILE_DELETE_CODE:
			deleteProfile();
		}

	}

	@Override
	public void onCancelled(int requestCode) {
		switch (requestCode) {
		case PROFILE_DELETE_CODE:
			finish();
		}

	}
}
