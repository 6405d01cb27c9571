/*
 * Loads, shows and saves the current taxi account's profile, including its photo. onResume and
 * configuration changes call getData, which sends GETTAXIACCOUNT; onRequestFinished then replaces
 * currentUserAccount and fills the views through initViewWithUserAccount. Radio and spinner
 * listeners write choices straight into currentUserAccount, while the save button copies the text
 * fields, validates them and sends REGCHECK. Only an all-available REGCHECK answer leads to
 * TAXIACCOUNTMODIFY, sometimes after a confirm dialog, and success either opens account activation
 * or refreshes the account. Photos go from the list picker through ImageChooserManager and the
 * cropper dialog into picture, whose bytes wait there until the next save.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.devspark.progressfragment.SherlockProgressFragment;
import com.google.gson.JsonObject;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.readystatesoftware.viewbadger.BadgeView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.pay.InvoiceEditActivity;
import hu.ralsaza.besttaxi.activities.registation.AccountActivationActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiBaseActivity;
import hu.ralsaza.besttaxi.adapters.PhoneCountryCodeSpinnerAdapter;
import hu.ralsaza.besttaxi.entities.Picture;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.enums.RequestCode;
import hu.ralsaza.besttaxi.fragments.dialog.ImageCropperDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.ListPickerDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.PasswordChangeDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IImageCropperListener;
import hu.ralsaza.besttaxi.interfaces.IListPickerDialogListener;
import hu.ralsaza.besttaxi.interfaces.IPasswordChangeDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.ImageUtil;
import hu.ralsaza.besttaxi.util.ProgressDialogHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

import java.io.File;
import java.text.DecimalFormat;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

/**
 * Acts as the callback target for the image chooser, the cropper, the list picker and password
 * dialogs, and the request layer; every result comes back into the methods of this class.
 */
public class TaxiProfileFragment extends SherlockProgressFragment implements ImageChooserListener,
		IImageCropperListener, IListPickerDialogListener, IPasswordChangeDialogListener,
		BestTaxiRequestActivityListener, HasViews, OnViewChangedListener {

	/**
	 * Passed to the list picker as the request code. onListItemSelected never reads it and
	 * switches only on the picked index.
	 */
	private final static int PHOTO_REQUEST_DIALOG = 42;
	/**
	 * Bundle key under which onSaveInstanceState stores the picture bytes and onActivityCreated
	 * reads them back.
	 */
	private static String IMAGE_SAVED_BUNDLE = "aaa";
	/**
	 * Boxed, but compared with the int request code in onPositiveButtonClicked through unboxing,
	 * so the value is what matters.
	 */
	private static final Integer DIALOG_SAVE_SURE = 1;

	ImageView taxiProfImageView;

	TextView taxiProfRankTextView;

	SizeableRatingBar taxiProfRankRateBar;

	EditText taxiProfFullNameEt;

	EditText taxiProfEmailEt;

	LinearLayout taxiProfPhoneLayout;

	EditText taxiProfPhoneEt;

	Spinner taxiProfPhoneSpinner;

	LinearLayout taxiPasswordChangeButton;

	LinearLayout taxiProfSaveButton;

	LinearLayout taxiInvoiceEditButton;

	RadioGroup taxiProfPosTerminalRadioWorkGroup;

	RadioButton taxiProfPosTerminalRadioWorkYes;

	RadioButton taxiProfPosTerminalRadioWorkNo;

	RadioGroup taxiProfPosTerminalRadioGroup;

	RadioButton taxiProfPosTerminalRadioNo;

	RadioButton taxiProfPosTerminalRadioYes;

	EditText mTaxiProfNickNameET;

	RadioButton mTaxiProfIncognitoRadioYes;

	RadioButton mTaxiProfIncognitoRadioNo;

	RadioGroup mTaxiProfIncognitoRadioGroup;

	/**
	 * Path returned by ImageChooserManager.choose(), kept so that reinitializeImageChooser can
	 * resume a pick after the manager is lost.
	 */
	private String filePath;
	Context context;
	Crouton phoneChangeCrouton;
	Animation alphaAnimation;
	BadgeView rankBadgeView;
	Picture picture;
	TaxiAccount currentUserAccount;
	ProgressDialog photoUploadProgressDialog;
	private ImageChooserManager imageChooserManager;
	TaxiBaseActivity parentActivity;
	PhoneCountryCodeSpinnerAdapter phoneCountryCodeSpinnerAdapter;
	String[] codes;
	View profileFragmentView;

	/**
	 * Phone ending as loaded, taken in initViewWithUserAccount while FIRST_START is true; the save
	 * path compares against it to set ACCOUNT_DEACTIVATE.
	 */
	String startPhoneEnding;
	boolean FIRST_START = true;
	/**
	 * PICTURE_DOWNLOADED marks that a picture already existed, from the server or from saved
	 * state. PICTURE_UPLOAD_NEEDED marks that picture holds local bytes not yet saved. After
	 * REGCHECK, the pair chooses between a confirm dialog, a direct upload and a save without a
	 * picture.
	 */
	boolean PICTURE_DOWNLOADED = false;
	boolean PICTURE_UPLOAD_NEEDED = false;
	boolean ACCOUNT_DEACTIVATE = false;
	String newPasswordString;
	/**
	 * Last requested chooser type, reused by reinitializeImageChooser.
	 */
	private int chooserType;
	Uri imageUri;

	public static TaxiProfileFragment newInstance(Bundle extra) {
		// Builds the TaxiProfileFragment_ subclass and attaches the given arguments.
		TaxiProfileFragment fragment = new TaxiProfileFragment_();
		fragment.setArguments(extra);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across activity recreation. onCreate therefore runs once, while
		// onCreateView and onActivityCreated run again and rebuild views, listeners, picture and
		// the placeholder account.
		setRetainInstance(true);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ButterKnife.inject must follow inflation, because every listener set in
		// onActivityCreated uses the injected fields.
		profileFragmentView = inflater.inflate(R.layout.fragment_taxi_profile, null);
		ButterKnife.inject(this, profileFragmentView);
		this.parentActivity = (TaxiBaseActivity) getActivity();
		// The application context is what toasts, requests and the spinner adapter get.
		this.context = getActivity().getApplicationContext();
		this.alphaAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.anim_alpha);
		return profileFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Placeholders only; the GETTAXIACCOUNT reply replaces currentUserAccount.
		picture = new Picture();
		currentUserAccount = new TaxiAccount();
		// Spinner positions follow this array's order, and initViewWithUserAccount finds the
		// account's code by searching it.
		codes = getResources().getStringArray(R.array.country_codes);

		phoneCountryCodeSpinnerAdapter = new PhoneCountryCodeSpinnerAdapter(context,
				R.layout.spinner_default_header, codes);
		phoneCountryCodeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default);
		taxiProfPhoneSpinner.setAdapter(phoneCountryCodeSpinnerAdapter);
		// Applied only on API levels above 11.
		if (Build.VERSION.SDK_INT > 11) {
			taxiProfRankRateBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Accounts with a stored default social id get no password change button.
		if (SharedPreferencesHelper.getDefaultSocialId(context) != null) {
			taxiPasswordChangeButton.setVisibility(View.GONE);
		}

		taxiProfPhoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Writes the selected code into the account at once; getModifiedUserAccount reads
				// the spinner again at save time.
				String country = (String) parent.getItemAtPosition(position);
				currentUserAccount.getAccount().setPhoneCountryCode(country);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The rating bar only displays the rank.
		taxiProfRankRateBar.setClickable(false);

		taxiProfImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnClickHelper.occupy()) {
					// Order matters: onListItemSelected treats index 0 as camera and index 1 as
					// gallery.
					String selectableItems[] = { context.getString(R.string.camera),
							context.getString(R.string.gallery) };

					ListPickerDialogFragment.show(parentActivity, TaxiProfileFragment.this,
							PHOTO_REQUEST_DIALOG, context.getString(R.string.picture_choice), selectableItems);
				}
			}
		});

		taxiPasswordChangeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnClickHelper.occupy()) {
					showPasswordChangeLayout();
				}

			}
		});

		taxiProfPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each focus gain builds and shows a new hint Crouton and keeps it in
				// phoneChangeCrouton, so the later focus loss hides that last one.
				if (hasFocus) {

					Style croutonStyle = new Style.Builder().setBackgroundColorValue(-13388315).setHeight(160).setTextSize(16)
							.setPaddingInPixels(18).build();

					Configuration croutonConfiguration = new Configuration.Builder().setDuration(-1).build();

					String phoneWarningText = getString(R.string.phone_change_activation_hint);

					phoneChangeCrouton = Crouton.makeText(getActivity(), phoneWarningText, croutonStyle);
					phoneChangeCrouton.setConfiguration(croutonConfiguration).show();

				} else {
					if (phoneChangeCrouton != null) {
						phoneChangeCrouton.hide();
					}
				}

			}
		});

		mTaxiProfIncognitoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two known ids change the flag; any other checked id leaves incognito as
				// it was.
				switch (checkedId) {

				case R.id.taxiProfIncognitoRadioYes:
					currentUserAccount.setIncognito(true);
					break;

				case R.id.taxiProfIncognitoRadioNo:
					currentUserAccount.setIncognito(false);
					break;
				}

			}
		});

		taxiProfPosTerminalRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.taxiProfPosTerminalRadioYes:
					// Choosing Yes makes the work buttons usable again but keeps whatever work
					// choice they already hold.
					currentUserAccount.setHasPos(true);
					taxiProfPosTerminalRadioWorkGroup.setEnabled(true);
					taxiProfPosTerminalRadioWorkNo.setClickable(true);
					taxiProfPosTerminalRadioWorkYes.setClickable(true);
					break;
				case R.id.taxiProfPosTerminalRadioNo:
					currentUserAccount.setHasPos(false);
					// Checking No in the work group before disabling it fires that group's
					// listener, which sets posWorking to false. An account without a POS terminal
					// therefore always saves posWorking as false.
					taxiProfPosTerminalRadioWorkGroup.check(R.id.taxiProfPosTerminalRadioWorkNo);
					taxiProfPosTerminalRadioWorkGroup.setEnabled(false);
					taxiProfPosTerminalRadioWorkNo.setClickable(false);
					taxiProfPosTerminalRadioWorkYes.setClickable(false);
					break;
				}

			}
		});

		taxiProfPosTerminalRadioWorkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.taxiProfPosTerminalRadioWorkYes:
					currentUserAccount.setPosWorking(true);
					break;
				case R.id.taxiProfPosTerminalRadioWorkNo:
					currentUserAccount.setPosWorking(false);
					break;
				}

			}
		});

		taxiProfSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnClickHelper.occupy()) {
					// The save steps run in onAnimationEnd, so they start only after the button's
					// alpha animation finishes. Each click replaces the listener on the shared
					// animation.
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// Copies the text fields into the account first; validateUserAccount
							// checks the EditTexts themselves.
							getModifiedUserAccount();

							if (validateUserAccount()) {
								// A changed phone ending flags deactivation; each save sets the
								// flag anew, so a phone put back to the starting one clears it.
								if (!startPhoneEnding.equals(currentUserAccount.getAccount()
										.getPhoneNumberEnding())) {
									ACCOUNT_DEACTIVATE = true;
								} else {
									ACCOUNT_DEACTIVATE = false;
								}
								// Only the availability check is sent here; the modify request
								// follows from onRequestFinished when REGCHECK reports every value
								// available.
								BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory
										.getRequestFactory(context).getRegistrationCheckRequest(
												currentUserAccount.getAccount()), context,
										BestTaxiRequestType.REGCHECK);
							}
						}
					});

					v.startAnimation(alphaAnimation);

				}
			}
		});

		taxiProfPhoneEt.clearFocus();

		// Restored bytes set both picture flags, so the next successful REGCHECK shows the
		// overwrite confirm dialog before uploading.
		if (savedInstanceState != null && savedInstanceState.containsKey(IMAGE_SAVED_BUNDLE)) {
			try {
				picture.setBinaryData(savedInstanceState.getByteArray(IMAGE_SAVED_BUNDLE));
				taxiProfImageView.setImageBitmap(ImageUtil.byteToBitmap(picture.getBinaryData()));
				PICTURE_DOWNLOADED = true;
				PICTURE_UPLOAD_NEEDED = true;
			} catch (Exception e) {
				// do nothing
			}

		}

		taxiInvoiceEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnClickHelper.occupy()) {
					startInvoiceEditActivity();
				}

			}
		});

		// The content stays hidden until setContent runs after a GETTAXIACCOUNT reply or an
		// activity result.
		setContentShown(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulls the injected view fields; nothing may touch them afterwards.
		ButterKnife.reset(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		// Mapped to the enum only for the non-chooser branch below.
		RequestCode currentRequestCode = RequestCode.get(requestCode);
		// successful result of the image chooser's gallery (291) or camera (294) request
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
			// The manager can be lost while another app handles the pick, so it is rebuilt from
			// chooserType and filePath before submit passes the result on to onImageChosen.
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, data);

		} else {
			switch (currentRequestCode) {
			case CROPIMAGE:
				// the cropped bitmap comes back in the "data" extra
				if (resultCode == Activity.RESULT_OK) {
					bitmap = data.getParcelableExtra("data");
					setPictureImage(picture, bitmap);
					PICTURE_UPLOAD_NEEDED = true;
					taxiProfImageView.setImageBitmap(bitmap);
				}
				break;
			}
		}
		// Shows the content after any result, handled or not.
		setContent();
	}

	/**
	 * Modifies the picture object with converting the bitmap to byte array
	 * 
	 * @param picture
	 *            Picture object what's descrbies the image what's to be modified
	 * @param bitmap
	 *            New image
	 */

	private void setPictureImage(Picture picture, Bitmap bitmap) {

		// If resizing throws, picture keeps its previous bytes, yet callers still set
		// PICTURE_UPLOAD_NEEDED.
		try {
			picture.setBinaryData(ImageUtil.resizeImage(bitmap));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the edited text fields and the selected country code into currentUserAccount.
	 */
	private void getModifiedUserAccount() {
		currentUserAccount.getAccount().setEmail(taxiProfEmailEt.getText().toString());
		currentUserAccount.getAccount().setName(taxiProfFullNameEt.getText().toString());
		currentUserAccount.getAccount().setPhoneNumberEnding(taxiProfPhoneEt.getText().toString());
		currentUserAccount.getAccount().setNickname(mTaxiProfNickNameET.getText().toString());
		String country = (String) taxiProfPhoneSpinner.getSelectedItem();
		currentUserAccount.getAccount().setPhoneCountryCode(country);

		// An empty gender string becomes null; null and non-empty values are left alone.
		if (currentUserAccount.getAccount().getGender() != null
				&& currentUserAccount.getAccount().getGender().equals("")) {
			currentUserAccount.getAccount().setGender(null);
		}

	}

	/**
	 * Checks email, phone and full name in that order, and only the first empty field gets a
	 * toast. With email and phone both empty, only bad_email appears. The nickname is not
	 * required.
	 */
	private boolean validateUserAccount() {
		boolean result = false;
		if (!EditTextHelper.isEditTextEmpty(taxiProfEmailEt)) {
			if (!EditTextHelper.isEditTextEmpty(taxiProfPhoneEt)) {
				if (!EditTextHelper.isEditTextEmpty(taxiProfFullNameEt)) {
					result = true;
				} else {
					ToastHelper.showToast(R.string.bad_fullname, context);
				}
			} else {
				ToastHelper.showToast(R.string.bad_phonenumber, context);
			}
		} else {
			ToastHelper.showToast(R.string.bad_email, context);
		}
		return result;

	}

	private void showPasswordChangeLayout() {
		PasswordChangeDialogFragment.show(parentActivity, this,
				PasswordChangeDialogFragment.PASSWORD_CHANGE_CODE);
	}

	private void startInvoiceEditActivity() {
		startActivity(new Intent(getActivity(), InvoiceEditActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the account on every resume, so initViewWithUserAccount writes server values
		// over any unsaved text edits.
		getData();

	}

	void getData() {
		BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
				.getTaxiAccountRequest(), context, BestTaxiRequestType.GETTAXIACCOUNT);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when no picture bytes exist, and onActivityCreated then restores
		// nothing.
		if (picture.getBinaryData() != null) {
			outState.putByteArray(IMAGE_SAVED_BUNDLE, picture.getBinaryData());
		}
	}

	@Override
	public void onRequestFinished(BestTaxiRequestType requestType, JsonObject result) {
		if (BestTaxiRequestType.REGCHECK.equals(requestType)) {

			// Each key is true when that value is still available. Every false value gets its own
			// toast, so one save can show up to three.
			boolean isAvailableEmail = result.get("email").getAsBoolean();
			boolean isAvailableUsername = result.get("username").getAsBoolean();
			boolean isAvailablePhoneNumber = result.get("phoneNumber").getAsBoolean();

			if (isAvailableEmail && isAvailableUsername && isAvailablePhoneNumber) {
				if (PICTURE_UPLOAD_NEEDED) {

					// Replacing an existing picture asks for confirmation first, and
					// onPositiveButtonClicked sends the upload. A first picture uploads at once
					// under a progress dialog.
					if (PICTURE_DOWNLOADED) {
						SimpleDialogFragment
								.createBuilder(getActivity(), getFragmentManager())
								.setMessage(R.string.tax_permit_save_sure)
								.setTargetFragment(TaxiProfileFragment.this, DIALOG_SAVE_SURE.intValue()).setPositiveButtonText(R.string.yes)
								.setNegativeButtonText(R.string.no).show();
					} else {
						BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory
								.getRequestFactory(context).getTaxiAccountModifyRequest(
										currentUserAccount, picture), context,
								BestTaxiRequestType.TAXIACCOUNTMODIFY);
						showPhotoProgress();
					}
				} else {
					// With no new image, the picture argument is null.
					BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(
							context).getTaxiAccountModifyRequest(currentUserAccount, null), context,
							BestTaxiRequestType.TAXIACCOUNTMODIFY);
				}

			} else {
				if (!isAvailableEmail) {
					showToast(R.string.reserved_email);
				}

				if (!isAvailableUsername) {
					showToast(R.string.reserved_username);
				}

				if (!isAvailablePhoneNumber) {
					showToast(R.string.reserved_phonenumber);
				}

			}

		}
		if (BestTaxiRequestType.PASSWORDCHANGE.equals(requestType)) {
			if (result != null) {
				// newPasswordString comes from onPasswordChanged and goes into preferences only
				// when the server answers saved.
				boolean saved = result.get("saved").getAsBoolean();

				if (saved) {
					showToast(R.string.password_change);
					SharedPreferencesHelper.setDefaultPassword(newPasswordString, context);
				} else {
					showToast(R.string.error_occured);
				}
			}

		}
		if (BestTaxiRequestType.TAXIACCOUNTMODIFY.equals(requestType)) {
			if (result != null) {
				boolean saved = result.get("saved").getAsBoolean();
				// Dismisses any upload progress whether or not the save worked.
				hidePhotoProgress();
				if (saved) {
					// After a phone change the host activity closes and AccountActivationActivity
					// opens; the flag is then cleared.
					if (ACCOUNT_DEACTIVATE) {
						startActivity(new Intent(getActivity(), AccountActivationActivity.class));
						getActivity().overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
						getActivity().finish();
						ACCOUNT_DEACTIVATE = false;
					} else {
						showToast(R.string.saved);
						BestTaxiRequestHandlerUtil
								.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
										.getAccountRequest(), context, BestTaxiRequestType.GETACCOUNT);
					}

				} else {
					showToast(R.string.error_occured);
				}
			}

		}
		if (BestTaxiRequestType.GETTAXIACCOUNT.equals(requestType)) {
			if (result != null) {
				// Replaces the placeholder account wholesale, so the listeners and later saves
				// write into this new object.
				currentUserAccount = TaxiAccount.fromJsonProfile(result);
				initViewWithUserAccount();
				setContent();
			}
		}

	}

	void initViewWithUserAccount() {

		taxiProfFullNameEt.setText(currentUserAccount.getAccount().getName());
		taxiProfEmailEt.setText(currentUserAccount.getAccount().getEmail());
		taxiProfPhoneEt.setText(currentUserAccount.getAccount().getPhoneNumberEnding());
		if (currentUserAccount.getAccount().getNickname() != null) {
			mTaxiProfNickNameET.setText(currentUserAccount.getAccount().getNickname());
		}

		int countryCodeIndex = 0;

		// Linear search in which the last equal code wins; with no match, the spinner falls back
		// to index 0.
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(currentUserAccount.getAccount().getPhoneCountryCode())) {
				countryCodeIndex = i;
			}
		}

		// A null incognito value shows as No.
		if (currentUserAccount.getIncognito() != null) {
			int savedRadioIndex = currentUserAccount.getIncognito().booleanValue() ? R.id.taxiProfIncognitoRadioYes
					: R.id.taxiProfIncognitoRadioNo;
			mTaxiProfIncognitoRadioGroup.check(savedRadioIndex);
		} else {
			mTaxiProfIncognitoRadioGroup.check(R.id.taxiProfIncognitoRadioNo);
		}

		if (currentUserAccount.getHasPos() != null) {
			int savedRadioIndex = currentUserAccount.getHasPos().booleanValue() ? R.id.taxiProfPosTerminalRadioYes
					: R.id.taxiProfPosTerminalRadioNo;
			// Checking a radio here fires its group's listener, which updates the account and, for
			// the POS group, the work group's enabled state. A null value leaves the group
			// untouched.
			taxiProfPosTerminalRadioGroup.check(savedRadioIndex);
		}
		if (currentUserAccount.getPosWorking() != null) {
			int savedRadioIndex = currentUserAccount.getPosWorking().booleanValue() ? R.id.taxiProfPosTerminalRadioWorkYes
					: R.id.taxiProfPosTerminalRadioWorkNo;
			taxiProfPosTerminalRadioWorkGroup.check(savedRadioIndex);
		}

		if (currentUserAccount.getAccount().getRank() != null) {
			// Rounds to at most one decimal, so 4.56 shows as "4.6" and 4.0 as "4", followed by
			// the rank count in brackets.
			String rateDesimal = new DecimalFormat("##.#").format(
					currentUserAccount.getAccount().getRank().doubleValue()).toString();
			taxiProfRankTextView.setText(getString(R.string.past_ranks) + " " + rateDesimal + " ("
					+ Integer.toString(currentUserAccount.getAccount().getRankCount()) + ")");
		}

		if (currentUserAccount.getAccount().getRank() != null) {
			float rate = currentUserAccount.getAccount().getRank().floatValue();
			taxiProfRankRateBar.setRating(rate);
		} else {
			taxiProfRankRateBar.setRating(0.0f);
		}

		taxiProfPhoneSpinner.setSelection(countryCodeIndex);
		if (FIRST_START)
			startPhoneEnding = currentUserAccount.getAccount().getPhoneNumberEnding();

		// The server picture loads only while no local image is waiting, so a cropped or restored
		// picture is not replaced by the download.
		if (currentUserAccount.getAccount().getProfilePic() != null && !PICTURE_UPLOAD_NEEDED) {
			PICTURE_DOWNLOADED = true;
			PICTURE_UPLOAD_NEEDED = false;
			int id = currentUserAccount.getAccount().getProfilePic().getImageId();
			loadImage(BestTaxiRequestUrlFactory.getInstance(context).getPictureUrl(id));
		}

	}

	void loadImage(String url) {
		// Uses the parent activity's image loader to fetch the URL into the image view.
		parentActivity.getImageLoader().displayImage(url, taxiProfImageView);

	}

	void hidePhotoProgress() {
		// Null when no upload progress dialog was ever shown.
		if (photoUploadProgressDialog != null)
			photoUploadProgressDialog.dismiss();
	}

	void setContent() {
		setContentShown(true);
	}

	void showPhotoProgress() {
		photoUploadProgressDialog = ProgressDialogHelper.getPhotoProgressDialog(getActivity(),
				R.string.uploading_picture);
		photoUploadProgressDialog.show();
	}

	void showToast(int message) {
		ToastHelper.showToast(getString(message), context);
	}

	/**
	 * List picker dialog calbback functions
	 */

	@Override
	public void onListItemSelected(String value, int number, Integer code) {

		// number is the picked index: 0 opens the camera, 1 the gallery.
		switch (number) {
		case 0:
			// camera
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}
			// chooserType is stored before choose() so that reinitializeImageChooser can rebuild
			// the same kind of manager; choose() returns the path kept in filePath.
			chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
			imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE,
					"besttaxi", true);
			imageChooserManager.setImageChooserListener(this);
			try {
				filePath = imageChooserManager.choose();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 1:
			// gallery
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}

			chooserType = ChooserType.REQUEST_PICK_PICTURE;

			imageChooserManager = new ImageChooserManager(this,
					ChooserType.REQUEST_PICK_PICTURE, "besttaxi", true);
			imageChooserManager.setImageChooserListener(this);
			try {
				filePath = imageChooserManager.choose();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}

	@Override
	public void onListPickerCancelled() {

	}

	/**
	 * Simple dialog fragment callback function
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the positive answer uploads with the picture. The negative one does nothing, so the
		// whole save is dropped.
		if (requestCode == DIALOG_SAVE_SURE) {
			BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
					.getTaxiAccountModifyRequest(currentUserAccount, picture), context,
					BestTaxiRequestType.TAXIACCOUNTMODIFY);
			showPhotoProgress();
		}

	}

	/**
	 * Password change diaog callback functions
	 */

	@Override
	public void onPasswordChanged(String newPassword, int requestCode) {
		if (requestCode == PasswordChangeDialogFragment.PASSWORD_CHANGE_CODE) {
			newPasswordString = newPassword;
		}

	}

	/**
	 * Image Cropper Dialog callback functions
	 */

	@Override
	public void onImageCropped(Bitmap bitmap) {
		// Same handling as the CROPIMAGE result in onActivityResult: the resized bytes go into
		// picture and wait for the next save.
		setPictureImage(picture, bitmap);
		PICTURE_UPLOAD_NEEDED = true;
		taxiProfImageView.setImageBitmap(bitmap);

	}

	/**
	 * Image Chooser Dialog callback functions
	 */
	@Override
	public void onImageChosen(ChosenImage chosenImage) {
		try {

			// Hands the chosen original file to the cropper as a file Uri; the cropper answers
			// through onImageCropped.
			ImageCropperDialogFragment.show(getActivity(), this,
					ImageCropperDialogFragment.IMAGE_CROP_DIALOG_CODE,
					Uri.fromFile(new File(chosenImage.getFilePathOriginal())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String reason) {

	}

	private void reinitializeImageChooser() {
		// Rebuilt with the last chooserType and filePath so that submit can finish a pick started
		// before recreation.
		imageChooserManager = new ImageChooserManager(this, chooserType, "besttaxi", true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}

	@Override
	public View findViewById(int id) {
		return null;
	}

	/**
	 * Orientation helpers
	 */

	@Override
	public void onViewChanged(HasViews hasViews) {

	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change only fetches the account again.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}

	/**
	 * Fragment helper functions
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {

		// The inflater and view group are not used; the views get refilled from the GETTAXIACCOUNT
		// reply.
		getData();

	}

}
