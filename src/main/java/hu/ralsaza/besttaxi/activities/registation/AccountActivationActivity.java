/*
 * Runs the account activation screen: on creation it shows the activation-code dialog and requests
 * the account, and each code the user enters is sent as an activation request. Both responses come
 * back through onRequestFinished, which keeps the fetched account or, for an activation response,
 * decides between retrying and leaving. A successful activation opens the home screen that matches
 * the account type stored in shared preferences. Cancelling the dialog goes back to the login
 * screen.
 */
package hu.ralsaza.besttaxi.activities.registation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.google.gson.JsonObject;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.login.MainActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity_;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity_;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.enums.AccountType;
import hu.ralsaza.besttaxi.fragments.dialog.ActivationDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IAccountActivationDialogListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

public class AccountActivationActivity extends BaseActivity implements IAccountActivationDialogListener {

    /**
     * Application context, not the activity; it is used for preference reads and the activation
     * request.
     */
    Context context;

    ProgressDialog progress;

    Crouton infiniteCrouton;

    /**
     * Filled in only when the GETACCOUNT response arrives, so it stays null until then.
     */
    private Account account;
    
    public Account getAccount() {
        return account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_activation);
        context = this.getApplicationContext();
        progress = new ProgressDialog(context);
        // The dialog is shown before the account request is sent, so the user can type a code
        // while the account is still loading.
        ActivationDialogFragment.show(this);
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this).getAccountRequest(),
                this, BestTaxiRequestType.GETACCOUNT);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void enableAllLayoutElement() {
    }

    @Override
    public void disableAllLayoutElement() {
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject result) {
        // Activation responses with a null result are skipped here but still go to the base
        // handler below.
        if (BestTaxiRequestType.ACCOUNTACTIVATION.equals(requestType) && result != null) {
            boolean saved = JsonHelper.getBoolean(result, "saved");
            boolean limit = JsonHelper.getBoolean(result, "limit");
            boolean isActivated = JsonHelper.getBoolean(result, "isActivated");
            // The stored account type picks the home screen, for example PASSENGER opens
            // UserMainActivity_ and DRIVER opens TaxiMainActivity_.
            String accountType = SharedPreferencesHelper.getDefaultAccountType(context);
            // When the response reports a limit, the saved and isActivated values are not checked
            // at all.
            if (!limit) {
                // Both flags must be true; an activated but unsaved account counts as a failure
                // and the dialog is shown again.
                if (isActivated && saved) {
                    Intent intent;
                    if (accountType.equals(AccountType.PASSENGER.toString())) {
                        intent = new Intent(this, UserMainActivity_.class);
                    } else if (accountType.equals(AccountType.DRIVER.toString())) {
                        intent = new Intent(this, TaxiMainActivity_.class);
                    } else {
                        // Any other stored type falls back to the login screen.
                        intent = new Intent(this, MainActivity.class);
                    }
                    // Clearing the task removes this screen from the back stack, so Back cannot
                    // return to activation after success.
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    ToastHelper.showToast(R.string.failed_activation, this);
                    ActivationDialogFragment.show(this);
                }
            } else {
                // Over the limit, the user gets the toast, the code dialog again and a
                // confirmation dialog with the limit message.
                ToastHelper.showToast(R.string.failed_activation, this);
                ActivationDialogFragment.show(this);
                SimpleDialogFragment
                        .createBuilder(this, getSupportFragmentManager())
                        .setPositiveButtonText(R.string.suspend_confirm)
                        .setMessage(R.string.limit_error_string)
                        .show();
            }
        }
        // Checked separately from the activation branch, so the account is set from whatever
        // result the request returned.
        if (BestTaxiRequestType.GETACCOUNT.equals(requestType)) {
            account = Account.fromJson(result);
        }
        // The base class always gets every response after the handling above.
        super.onRequestFinished(requestType, result);
    }

    /**
     * Builds a crouton with a red background, a duration of -1 and the limit message, shows it and
     * keeps it in infiniteCrouton.
     */
    private void getLimitCrouton() {
        Style style = new Style.Builder()
                .setBackgroundColorValue(0xFFFF4444)
                .build();
        Configuration config = new Configuration.Builder()
                .setDuration(-1)
                .build();
        infiniteCrouton = Crouton.makeText(this, getString(R.string.limit_error_string), style);
        infiniteCrouton.setConfiguration(config).show();
    }

    @Override
    public void onActivationCodeEntered(int activationCode) {
        // Tagged ACCOUNTACTIVATION, the type onRequestFinished checks before it reads the saved,
        // limit and isActivated flags.
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
                .getActivationRequest(activationCode), context,
                BestTaxiRequestType.ACCOUNTACTIVATION);
    }

    @Override
    public void onActivationDialogCancelled() {
        // The login screen replaces the whole task, so nothing stays behind it on the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

}
