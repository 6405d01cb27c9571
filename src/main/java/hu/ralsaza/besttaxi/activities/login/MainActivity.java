package hu.ralsaza.besttaxi.activities.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.registation.AccountActivationActivity;
import hu.ralsaza.besttaxi.activities.registation.UserRegistrationActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity_;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity_;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.entities.SocialAccount;
import hu.ralsaza.besttaxi.enums.AccountType;
import hu.ralsaza.besttaxi.fragments.dialog.ForgottenPasswordDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IForgottenPasswordDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.security.HashGenerator;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Launcher: login with email and password or with a social account, registration and forgotten
 * password. Stored credentials log in again at once; a successful login replaces the task with the
 * home screen of the account type.
 */
public class MainActivity extends BaseActivity implements IForgottenPasswordDialogListener {

    Context context;

    EditText loginEmailEditText;
    EditText loginPasswordEditText;
    Button loginButton;
    Button loginFacebookButton;
    Button loginGooglePlusButton;
    Button loginRegistrationButton;
    TextView loginForgottenPasswordText;

    // Credentials of the login in progress; they are stored only once the server accepts them
    String email;
    String passwordHash;
    SocialAccount socialAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = getApplicationContext();

        loginEmailEditText = (EditText) findViewById(R.id.loginEmailET);
        loginPasswordEditText = (EditText) findViewById(R.id.loginPasswordET);
        loginButton = (Button) findViewById(R.id.loginButton);
        loginFacebookButton = (Button) findViewById(R.id.loginFacebookButton);
        loginGooglePlusButton = (Button) findViewById(R.id.loginGooglePlusButton);
        loginRegistrationButton = (Button) findViewById(R.id.loginRegistrationButton);
        loginForgottenPasswordText = (TextView) findViewById(R.id.loginForgottenPasswordText);
        loginPasswordEditText.setTypeface(Typeface.DEFAULT);
        loginPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    startLogin();
                }
            }
        });

        loginFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    startSocialLogin(SocialAuthAdapter.Provider.FACEBOOK);
                }
            }
        });

        loginGooglePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    startSocialLogin(SocialAuthAdapter.Provider.GOOGLEPLUS);
                }
            }
        });

        loginRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    startActivity(new Intent(MainActivity.this, UserRegistrationActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        loginForgottenPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    // The dialog answers through onForgottenPasswordRequested
                    ForgottenPasswordDialogFragment.show(MainActivity.this, loginEmailEditText.getText().toString());
                }
            }
        });

        // Remembered login: the request factory sends the stored email/password and social keys
        if (SharedPreferencesHelper.getDefaultEmail(context) != null || SharedPreferencesHelper.getDefaultSocialId(context) != null) {
            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getLoginRequest(),
                    context, BestTaxiRequestType.LOGIN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Nobody is logged in while this screen is shown
        hideLogOutMenuItem();
        return true;
    }

    private void startLogin() {
        if (EditTextHelper.isEditTextEmpty(loginEmailEditText)) {
            ToastHelper.showToast(R.string.bad_email, context);
        } else if (EditTextHelper.isEditTextEmpty(loginPasswordEditText)) {
            ToastHelper.showToast(R.string.bad_password, context);
        } else {
            socialAccount = null;
            email = loginEmailEditText.getText().toString();
            // Only the hash leaves the device and is kept as the default password
            passwordHash = HashGenerator.generateHash(loginPasswordEditText.getText().toString());
            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getLoginRequest(email, passwordHash),
                    context, BestTaxiRequestType.LOGIN);
        }
    }

    /**
     * The sign-in service gives the user's id and secret key at the chosen provider; they are sent
     * as the social account. A social account the server does not know goes on to registration.
     */
    private void startSocialLogin(SocialAuthAdapter.Provider provider) {
        new SocialAuthAdapter(new SocialAuthAdapter.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                email = null;
                passwordHash = null;
                socialAccount = new SocialAccount();
                socialAccount.setType(values.getString("provider"));
                socialAccount.setSocialId(values.getString("socialId"));
                socialAccount.setSecretKey(values.getString("secretKey"));
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getLoginRequest(socialAccount),
                        context, BestTaxiRequestType.LOGIN);
            }
        }).authorize(this, provider);
    }

    @Override
    public void onForgottenPasswordRequested(String email) {
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getForgottenPasswordRequest(email),
                context, BestTaxiRequestType.PASSWORDFORGET);
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject result) {
        if (BestTaxiRequestType.LOGIN.equals(requestType)) {
            if (JsonHelper.getBoolean(result, "isLoggedIn")) {
                saveLogin(result);
                startHomeActivity(result);
            } else if (socialAccount != null) {
                // Unknown social user: registration in social mode, without password fields
                Intent intent = new Intent(this, UserRegistrationActivity.class);
                intent.putExtra("account", new Account());
                intent.putExtra("socialAccount", socialAccount);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                ToastHelper.showToast(R.string.bad_password, context);
            }
        }
        if (BestTaxiRequestType.PASSWORDFORGET.equals(requestType)) {
            if (JsonHelper.getBoolean(result, "saved")) {
                ToastHelper.showToast(R.string.forgotten_password_sent, context);
            } else {
                ToastHelper.showToast(R.string.error_occured, context);
            }
        }
        // Registers the push channels on LOGIN
        super.onRequestFinished(requestType, result);
    }

    /**
     * Keeps the accepted credentials for the next start and for logging in again when the session
     * is lost. After a remembered login they are already stored.
     */
    private void saveLogin(JsonObject result) {
        if (socialAccount != null) {
            SharedPreferencesHelper.setDefaultSocialProvider(socialAccount.getType(), context);
            SharedPreferencesHelper.setDefaultSocialId(socialAccount.getSocialId(), context);
            SharedPreferencesHelper.setDefaultSocialSecretKey(socialAccount.getSecretKey(), context);
        } else if (email != null) {
            SharedPreferencesHelper.setDefaultEmail(email, context);
            SharedPreferencesHelper.setDefaultPassword(passwordHash, context);
        }
        SharedPreferencesHelper.setDefaultAccountType(JsonHelper.getString(result, "accountType"), context);
    }

    /**
     * An account not yet activated goes to activation, a driver to the taxi screens, passengers
     * and demo accounts to the order screen. The task is cleared so back cannot return here.
     */
    private void startHomeActivity(JsonObject result) {
        Intent intent;
        if (Boolean.FALSE.equals(JsonHelper.getBooleanObject(result, "isActivated"))) {
            intent = new Intent(this, AccountActivationActivity.class);
        } else if (AccountType.DRIVER.toString().equals(JsonHelper.getString(result, "accountType"))) {
            intent = new Intent(this, TaxiMainActivity_.class);
        } else {
            intent = new Intent(this, UserMainActivity_.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
