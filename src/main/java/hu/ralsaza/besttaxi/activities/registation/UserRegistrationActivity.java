/*
 * Runs the sign-up screen for new users. It collects name, email, phone number with a country
 * code, nickname, registration code and password, and checks each field with a pattern-validating
 * text listener. Tapping the driver or passenger button runs startRegistration, which fills the
 * shared Account and sends a registration-check request. onRequestFinished handles the reply.
 * Drivers go on to car registration. Passengers get a registration request, and on success their
 * credentials are stored and the account activation screen opens. When an "account" extra is
 * supplied, the screen runs in social mode: the password fields are hidden and skipped.
 */
package hu.ralsaza.besttaxi.activities.registation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.google.gson.JsonObject;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.WebViewActivity;
import hu.ralsaza.besttaxi.adapters.PhoneCountryCodeSpinnerAdapter;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.entities.SocialAccount;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.enums.AccountType;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.listeners.OnEditTextFocusListener;
import hu.ralsaza.besttaxi.listeners.PatternValidatorTextChangedListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.security.HashGenerator;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import org.apache.commons.lang3.StringUtils;

public class UserRegistrationActivity  extends BaseActivity implements ISimpleDialogListener, BestTaxiRequestActivityListener {

    /**
     * Request code given to the privacy-acceptance dialog, so the ISimpleDialogListener callbacks
     * can tell which dialog answered.
     */
    private static final int DIALOG_OK = 123;

    /**
     * Holds the application context, which is used for requests, toasts and preferences.
     */
    Context context;
    /**
     * Keeps a reference to this activity so anonymous listeners can pass an Activity to
     * Crouton.makeText.
     */
    BaseActivity activity;

    LinearLayout userRegAsTaxiButton;
    LinearLayout userRegAsUserButton;
    EditText userRegEmailEditText;
    EditText userRegPassEditText;
    EditText userRegPassConfirmEditText;
    EditText userRegFullNameEditText;
    EditText userRegPhoneEditText;
    EditText userRegRegCodeEditText;
    Spinner userRegPhoneCountryCodesSpinner;
    EditText userRegNicknameEditText;
    LinearLayout passLay;
    LinearLayout passConfLay;
    LinearLayout userRegButtonConfirmLayout;
    TextView userRegPrivacyText;
    RadioButton privacyRadioButton;

    /**
     * Built up in stages: the spinner sets the phone country code, the buttons set the account
     * type, and startRegistration sets the rest. It is then sent in requests or handed to
     * CarRegistrationActivity_.
     */
    Account account;
    TaxiAccount taxiAccount;
    /**
     * Taken from the "socialAccount" intent extra and otherwise left null. After registration it
     * decides whether social credentials or the email and password are saved.
     */
    SocialAccount socialAccount = null;
    /**
     * Set to true only when an "account" extra arrives. In that mode the password checks and
     * hashing are skipped.
     */
    boolean socialMode = false;

    Animation alphaAnimation;
    Crouton passwordHelpCrouton;

    /**
     * Each listener is attached to its field in onCreate. startRegistration reads isValid, and the
     * server check reply can force a field invalid.
     */
    PatternValidatorTextChangedListener userNameListener;
    PatternValidatorTextChangedListener emailListener;
    PatternValidatorTextChangedListener phoneListener;
    PatternValidatorTextChangedListener regCodeListener;
    PatternValidatorTextChangedListener passwordListener;
    PatternValidatorTextChangedListener passwordConfirmListener;

    PhoneCountryCodeSpinnerAdapter phoneCountryCodeSpinnerAdapter;
    /**
     * Tracks privacy acceptance and mirrors the radio button's checked state; startRegistration
     * reads it before sending anything.
     */
    boolean radioButtonSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        account = new Account();
        taxiAccount = new TaxiAccount();
        context = getApplicationContext();
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        activity = this;
        userRegAsTaxiButton = (LinearLayout) findViewById(R.id.userRegTaxiButton);
        userRegAsUserButton = (LinearLayout) findViewById(R.id.userRegUserButton);
        userRegEmailEditText = (EditText) findViewById(R.id.userRegEmailET);
        userRegPassEditText = (EditText) findViewById(R.id.userRegPasswordET);
        userRegPassConfirmEditText = (EditText) findViewById(R.id.userRegPasswordConfirmET);
        userRegFullNameEditText = (EditText) findViewById(R.id.userRegFullNameET);
        userRegPhoneEditText = (EditText) findViewById(R.id.userRegPhoneET);
        userRegRegCodeEditText = (EditText) findViewById(R.id.userRegRegistrationCodeET);
        userRegPhoneCountryCodesSpinner = (Spinner) findViewById(R.id.userRegPhoneCountrySpinner);
        userRegNicknameEditText = (EditText) findViewById(R.id.userRegNickNameET);
        passLay = (LinearLayout) findViewById(R.id.userRegPassLayout);
        passConfLay = (LinearLayout) findViewById(R.id.userRegPassConfirmLayout);
        userRegButtonConfirmLayout = (LinearLayout) findViewById(R.id.userRegConfirmButtonLayout);
        // Each password field gets the default typeface and a masking transformation, so typed
        // characters are hidden.
        userRegPassEditText.setTypeface(Typeface.DEFAULT);
        userRegPassEditText.setTransformationMethod(new PasswordTransformationMethod());
        userRegPassConfirmEditText.setTypeface(Typeface.DEFAULT);
        userRegPassConfirmEditText.setTransformationMethod(new PasswordTransformationMethod());
        // Accepts spaces, ASCII letters, Latin letters from U+00C0 to U+01FF, apostrophes, hyphens
        // and dots.
        userNameListener = new PatternValidatorTextChangedListener(userRegFullNameEditText,
                "^([ \\x{00C0}-\\x{01FF}a-zA-Z\\'\\-\\.])*$", getApplicationContext(),true);
        // Any four or more characters count as a valid password; for example "abcd" passes and
        // "abc" fails.
        passwordListener = new PatternValidatorTextChangedListener(userRegPassEditText,
                ".{4,}", getApplicationContext(),true);
        emailListener = new PatternValidatorTextChangedListener(userRegEmailEditText,
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                getApplicationContext(),true);
        // The lookahead demands at least three letters anywhere, and the body allows 3 to 15
        // letters or digits. For example "ab12c" passes, but "ab123" fails with only two letters.
        regCodeListener = new PatternValidatorTextChangedListener(userRegRegCodeEditText,
                "(?=(.*[a-zA-Z]){3})^[0-9a-zA-Z]{3,15}$", getApplicationContext(),false);
        // Accepts only the local number of 8 to 13 digits, because the country code comes from the
        // spinner. For example "301234567" (nine digits) passes.
        phoneListener = new PatternValidatorTextChangedListener(userRegPhoneEditText,
                "^[0-9]{8,13}$", getApplicationContext(),true);
        // This listener also receives the password field. Its validity is re-set by the extra
        // password watcher added further down.
        passwordConfirmListener = new PatternValidatorTextChangedListener(userRegPassConfirmEditText,
                userRegPassEditText, ".{4,}", getApplicationContext(),true);
        userRegFullNameEditText.addTextChangedListener(userNameListener);
        userRegPassEditText.addTextChangedListener(passwordListener);
        userRegPassConfirmEditText.addTextChangedListener(passwordConfirmListener);
        userRegEmailEditText.addTextChangedListener(emailListener);
        userRegRegCodeEditText.addTextChangedListener(regCodeListener);
        userRegPhoneEditText.addTextChangedListener(phoneListener);
        userRegPrivacyText = (TextView) findViewById(R.id.userRegPrivacyText);
        // Tapping the privacy text opens the privacy URL from BestTaxiRequestUrlFactory in
        // WebViewActivity.
        userRegPrivacyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = BestTaxiRequestUrlFactory.getInstance(UserRegistrationActivity.this).getPrivacyUrl();
                Intent intent = new Intent(UserRegistrationActivity.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.CONTENT_ARGS, url);
                startActivity(intent);
            }
        });

        privacyRadioButton = (RadioButton) findViewById(R.id.privacyRadioButton);
        // Makes the privacy radio button toggle on each tap instead of staying checked.
        addUncheckableListener(privacyRadioButton);

        // Fills the spinner from the country_codes string array, using the same layout for the
        // closed view and the drop-down rows.
        String[] countryCodes = this.getResources().getStringArray(R.array.country_codes);
        phoneCountryCodeSpinnerAdapter = new PhoneCountryCodeSpinnerAdapter(context,
                R.layout.spinner_default_header, countryCodes);
        phoneCountryCodeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default_header);
        userRegPhoneCountryCodesSpinner.setAdapter(phoneCountryCodeSpinnerAdapter);

        // Social prefill: the name and email come from the given account, and both password
        // layouts are hidden. The confirm button gets 40 px of top padding in their place.
        if (getIntent().getParcelableExtra("account") != null) {
            account = getIntent().getParcelableExtra("account");
            userRegFullNameEditText.setText(account.getName());
            userRegEmailEditText.setText(account.getEmail());
            passLay.setVisibility(View.GONE);
            passConfLay.setVisibility(View.GONE);
            userRegButtonConfirmLayout.setPadding(0, 40, 0, 0);
            socialMode = true;
        } else {
            // Without prefill, name and email start out invalid, so an untouched form stops at the
            // first check in startRegistration.
            userNameListener.setInValid();
            emailListener.setInValid();
        }

        // A second watcher on the password re-compares it with the confirmation on every change.
        // For example, with "abcd" in both fields, typing "e" into the password gives "abcde"
        // against "abcd", which marks the confirmation invalid.
        userRegPassEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (!userRegPassEditText.getText().toString().equals(
                        userRegPassConfirmEditText.getText().toString())) {
                    passwordConfirmListener.setInValid();
                } else {
                    passwordConfirmListener.setValid();

                }
            }
        });

        // Only replaces the null default when the extra is present.
        if (getIntent().getParcelableExtra("socialAccount") != null) {
            socialAccount = getIntent().getParcelableExtra("socialAccount");
        }

        // Passenger is the default type, but each button overwrites it before registering.
        account.setAccountType(AccountType.PASSENGER.toString());

        // OnClickHelper.occupy() must return true before the click proceeds; otherwise the tap
        // does nothing.
        userRegAsTaxiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {

                    account.setAccountType(AccountType.DRIVER.toString());
                    startRegistration();
                }
            }
        });

        userRegAsUserButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {

                    account.setAccountType(AccountType.PASSENGER.toString());
                    startRegistration();
                }
            }
        });

        // On focus, a help Crouton with the password rules is shown and kept in
        // passwordHelpCrouton. When focus leaves the field, that same instance is hidden.
        // super.onFocusChange runs first so the base listener's handling is kept.
        userRegPassEditText.setOnFocusChangeListener(new OnEditTextFocusListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    Style croutonStyle = new Style.Builder().setBackgroundColorValue(0xff33b5e5).setHeight(160).setTextSize(16).setPaddingInPixels(18).build();
                    Configuration configuration = new Configuration.Builder().setDuration(-1).build();
                    String text = getString(R.string.password_help);
                    passwordHelpCrouton = Crouton.makeText(activity, text, croutonStyle);
                    passwordHelpCrouton.setConfiguration(configuration).show();
                } else {
                    passwordHelpCrouton.hide();
                }
            }
        });

        // The registration code field gets the key listener and editor-action listener from
        // EditTextHelper, both built with the application context.
        userRegRegCodeEditText.setOnKeyListener(EditTextHelper.getSoftInPutHideListener(context));
        userRegRegCodeEditText.setOnEditorActionListener(EditTextHelper.getSoftInputHideEditorActionListener(context, userRegRegCodeEditText));

        // Each selection writes the chosen code string straight into the account. setSelection(0)
        // then picks the first code as the starting choice.
        userRegPhoneCountryCodesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String countryCode = (String)parent.getItemAtPosition(position);
                account.setPhoneCountryCode(countryCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        userRegPhoneCountryCodesSpinner.setSelection(0);

    }
    
    /**
     * Gives the radio button checkbox-like behaviour through the radioButtonSelected flag. The
     * initial and toggled checked states are applied to privacyRadioButton.
     */
    public void addUncheckableListener(RadioButton radioButton) {

        privacyRadioButton.setChecked(radioButtonSelected);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is flipped first and then applied, replacing the checked state set by
                // the tap. For example, the first tap checks the button (true) and the second
                // unchecks it (false).
                radioButtonSelected = !radioButtonSelected;
                privacyRadioButton.setChecked(radioButtonSelected);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sets the action bar icon, and returning true lets the menu be shown.
        getSupportActionBar().setIcon(R.drawable.start_marker);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with a slide-in-left, slide-out-right transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Checks run in a fixed order: name, phone, email, then the password rules. The first failure
     * shows its own toast and stops. Only when all pass is the account filled, and the request is
     * sent only if privacy has been accepted.
     */
    private void startRegistration() {
        if (userNameListener.isValid()) {
            if (phoneListener.isValid()) {
                if (emailListener.isValid()) {
                    // In social mode all three password branches are false, so control always
                    // reaches the final else.
                    if (!passwordListener.isValid() && !socialMode) {
                        ToastHelper.showToast(R.string.bad_password, getApplicationContext());
                    } else if (!passwordConfirmListener.isValid() && !socialMode) {
                        ToastHelper.showToast(R.string.bad_password, getApplicationContext());
                    } else if (!userRegPassEditText.getText().toString().equals(userRegPassConfirmEditText.getText().toString()) && !socialMode) {
                        ToastHelper.showToast(R.string.bad_password_match, getApplicationContext());
                    } else {
                        account.setEmail(userRegEmailEditText.getText().toString());
                        account.setName(userRegFullNameEditText.getText().toString());
                        // The username copies the full name, which is what the registration check
                        // tests for uniqueness.
                        account.setUsername(account.getName());
                        account.setPhoneNumberEnding(userRegPhoneEditText.getText().toString());
                        account.setNickname(userRegNicknameEditText.getText()
                                .toString());
                        account.setRegistrationCode(userRegRegCodeEditText.getText().toString());
                        if (!socialMode) {
                            // Only the hash of the password is kept in the account. That hash is
                            // later saved to preferences after a successful registration.
                            account.setPassword(HashGenerator.generateHash(userRegPassEditText.getText().toString()));
                        }
                        account.setActive(true);
                        if (!radioButtonSelected) {
                            // The privacy policy has to be accepted before the registration check
                            SimpleDialogFragment.createBuilder(
                                    this.context, getSupportFragmentManager())
                                    .setPositiveButtonText(R.string.yes).setMessage(R.string.accept_privacy)
                                    .setRequestCode(DIALOG_OK).show();
                        } else {
                            // The check reply comes back through onRequestFinished with type
                            // REGCHECK.
                            sendRegcheck();
                        }
                    }
                } else {
                    ToastHelper.showToast(R.string.bad_email, getApplicationContext());
                }
            } else {
                ToastHelper.showToast(R.string.bad_phonenumber, getApplicationContext());
            }
        } else {
            ToastHelper.showToast(R.string.bad_username, getApplicationContext());
        }
    }

    private void sendRegcheck() {
        // Builds the registration-check request from the filled account and executes it as type
        // REGCHECK.
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getRegistrationCheckRequest(account),
                getApplicationContext(), BestTaxiRequestType.REGCHECK);
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType type, JsonObject result) {

        // Each flag is true when that value is still free. For example, email false with the other
        // two true marks only the email field invalid and shows one toast. Any mix of the three
        // toasts can appear.
        if (BestTaxiRequestType.REGCHECK.equals(type)) {
            boolean email = result.get("email").getAsBoolean();
            boolean username = result.get("username").getAsBoolean();
            boolean phoneNumber = result.get("phoneNumber").getAsBoolean();

            if (email && username && phoneNumber) {

                // For drivers the account and social account are handed to
                // CarRegistrationActivity_, where registration continues. Passengers register
                // right away, with the last three request arguments set to null.
                if (account.getAccountType().equals(AccountType.DRIVER.toString())) {
                    Intent nextIntent = new Intent(UserRegistrationActivity.this, CarRegistrationActivity_.class);
                    nextIntent.putExtra("account", account);
                    nextIntent.putExtra("socialAccount", socialAccount);
                    startActivity(nextIntent);
                    overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                } else {
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(getApplicationContext())
                                    .getRegistrationRequest(account, socialAccount, null, null, null), getApplicationContext(),
                            BestTaxiRequestType.REGISTRATION);
                }
            } else {
                if (!email) {
                    emailListener.setInValid();
                    ToastHelper.showToast(R.string.reserved_email, getApplicationContext());
                }
                if (!username) {
                    userNameListener.setInValid();
                    ToastHelper.showToast(R.string.reserved_username, getApplicationContext());
                }
                if (!phoneNumber) {
                    phoneListener.setInValid();
                    ToastHelper.showToast(R.string.reserved_phonenumber, getApplicationContext());
                }
            }

        }

        // Runs only for the registration reply, which passengers trigger from the branch above.
        if (BestTaxiRequestType.REGISTRATION.equals(type)) {

            if (result.get("isLoggedIn").getAsBoolean()) {

                // Stored preferences are cleared, and getDefUserSave decides the flag passed to
                // emptySharedPreferences.
                if (SharedPreferencesHelper.getDefUserSave(context)) {
                    SharedPreferencesHelper.emptySharedPreferences(context, true);
                } else {
                    SharedPreferencesHelper.emptySharedPreferences(context, false);
                }

                // A non-empty social id means the social id and secret key are saved as defaults.
                // Otherwise the hashed password and the email are saved.
                if (socialAccount != null && !StringUtils.isEmpty(socialAccount.getSocialId())) {
                    SharedPreferencesHelper.setDefaultSocialId(socialAccount.getSocialId(), getApplicationContext());
                    SharedPreferencesHelper.setDefaultSocialSecretKey(socialAccount.getSecretKey(), getApplicationContext());
                } else {

                    SharedPreferencesHelper.setDefaultPassword(account.getPassword(), getApplicationContext());
                    SharedPreferencesHelper.setDefaultEmail(account.getEmail(), getApplicationContext());
                }
                // The account type saved is the one returned by the server, not the one chosen on
                // this screen.
                SharedPreferencesHelper.setDefaultAccountType(result.get("accountType").getAsString(), getApplicationContext());

                Intent i = new Intent(UserRegistrationActivity.this, AccountActivationActivity.class);
                // Starting in a new, cleared task removes the registration screens from the back
                // stack, so Back cannot return here.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else {
                ToastHelper.showToast(R.string.registration_error, getApplicationContext());
            }
        }
        // The base handler runs for every request type after the handling above.
        super.onRequestFinished(type, result);
    }

    /**
     * The dialog callbacks are left empty, so none of the buttons changes the screen's state.
     */
    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    /**
     * Both layout enable and disable overrides are left empty.
     */
    @Override
    public void enableAllLayoutElement() {
    }

    @Override
    public void disableAllLayoutElement() {
    }
}
