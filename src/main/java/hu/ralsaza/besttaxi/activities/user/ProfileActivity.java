package hu.ralsaza.besttaxi.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.registation.AccountActivationActivity;
import hu.ralsaza.besttaxi.activities.registation.UserRegistrationActivity;
import hu.ralsaza.besttaxi.adapters.PhoneCountryCodeSpinnerAdapter;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.entities.Picture;
import hu.ralsaza.besttaxi.enums.AccountType;
import hu.ralsaza.besttaxi.fragments.dialog.ImageCropperDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.ListPickerDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.PasswordChangeDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IImageCropperListener;
import hu.ralsaza.besttaxi.interfaces.IListPickerDialogListener;
import hu.ralsaza.besttaxi.interfaces.IPasswordChangeDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.ImageUtil;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import java.io.File;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Profile of the passenger account: picture, name, nickname, email and phone, plus password
 * change. Saving is a registration check, then an account modify; a changed phone number needs a
 * new activation. Demo accounts are offered registration instead.
 */
public class ProfileActivity extends UserBaseActivity implements ImageChooserListener, IImageCropperListener,
        IListPickerDialogListener, IPasswordChangeDialogListener {

    private static final int PHOTO_REQUEST_DIALOG = 42;

    ImageView userProfImageView;
    EditText userProfFullNameEt;
    EditText userProfNickNameEt;
    EditText userProfEmailEt;
    Spinner userProfPhoneSpinner;
    EditText userProfPhoneEt;
    Button userProfPasswordChangeButton;
    Button userProfSaveButton;

    Context context;
    Account account;
    Picture picture;
    String[] codes;
    PhoneCountryCodeSpinnerAdapter phoneCountryCodeSpinnerAdapter;

    // Phone ending as first loaded; a different one on save means a new activation
    String startPhoneEnding;
    boolean PICTURE_UPLOAD_NEEDED = false;
    boolean ACCOUNT_DEACTIVATE = false;
    String newPasswordString;

    private ImageChooserManager imageChooserManager;
    private String filePath;
    // 294 camera, 291 gallery
    private int chooserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = getApplicationContext();
        picture = new Picture();

        userProfImageView = (ImageView) findViewById(R.id.userProfImageView);
        userProfFullNameEt = (EditText) findViewById(R.id.userProfFullNameET);
        userProfNickNameEt = (EditText) findViewById(R.id.userProfNickNameET);
        userProfEmailEt = (EditText) findViewById(R.id.userProfEmailET);
        userProfPhoneSpinner = (Spinner) findViewById(R.id.userProfPhoneCountrySpinner);
        userProfPhoneEt = (EditText) findViewById(R.id.userProfPhoneET);
        userProfPasswordChangeButton = (Button) findViewById(R.id.userProfPasswordChangeButton);
        userProfSaveButton = (Button) findViewById(R.id.userProfSaveButton);

        codes = getResources().getStringArray(R.array.country_codes);
        phoneCountryCodeSpinnerAdapter = new PhoneCountryCodeSpinnerAdapter(context, R.layout.spinner_default_header, codes);
        phoneCountryCodeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default);
        userProfPhoneSpinner.setAdapter(phoneCountryCodeSpinnerAdapter);

        // Social accounts have no password of their own
        if (SharedPreferencesHelper.getDefaultSocialId(context) != null) {
            userProfPasswordChangeButton.setVisibility(View.GONE);
        }

        userProfImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    String[] items = {getString(R.string.camera), getString(R.string.gallery)};
                    ListPickerDialogFragment.show(ProfileActivity.this, getString(R.string.picture_choice), PHOTO_REQUEST_DIALOG, items);
                }
            }
        });

        userProfPasswordChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy() && !showDemoDialog()) {
                    // The dialog sends PASSWORDCHANGE itself
                    PasswordChangeDialogFragment.show(ProfileActivity.this);
                }
            }
        });

        userProfSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy() && !showDemoDialog() && validateForm()) {
                    account.setName(userProfFullNameEt.getText().toString());
                    account.setNickname(userProfNickNameEt.getText().toString());
                    account.setEmail(userProfEmailEt.getText().toString());
                    account.setPhoneCountryCode((String) userProfPhoneSpinner.getSelectedItem());
                    account.setPhoneNumberEnding(userProfPhoneEt.getText().toString());
                    ACCOUNT_DEACTIVATE = !account.getPhoneNumberEnding().equals(startPhoneEnding);
                    // The modify request follows once REGCHECK answers
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
                            .getRegistrationCheckRequest(account), context, BestTaxiRequestType.REGCHECK);
                }
            }
        });

        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAccountRequest(),
                context, BestTaxiRequestType.GETACCOUNT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes an open or opening drawer, otherwise leaves the screen
            int drawerState = mMenuDrawer.getDrawerState();
            if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Demo accounts get the registration prompt instead of the action; a yes comes back as
     * DEMO_DIALOG.
     */
    private boolean showDemoDialog() {
        if (AccountType.DEMO.toString().equals(SharedPreferencesHelper.getDefaultAccountType(context))) {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setMessage(R.string.demo_app_register)
                    .setPositiveButtonText(R.string.demo_register_button)
                    .setNegativeButtonText(R.string.demo_no_button)
                    .setRequestCode(DEMO_DIALOG)
                    .show();
            return true;
        }
        return false;
    }

    // Email, phone and name are required, checked in that order
    private boolean validateForm() {
        if (EditTextHelper.isEditTextEmpty(userProfEmailEt)) {
            ToastHelper.showToast(R.string.bad_email, context);
        } else if (EditTextHelper.isEditTextEmpty(userProfPhoneEt)) {
            ToastHelper.showToast(R.string.bad_phonenumber, context);
        } else if (EditTextHelper.isEditTextEmpty(userProfFullNameEt)) {
            ToastHelper.showToast(R.string.bad_fullname, context);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject result) {
        if (BestTaxiRequestType.GETACCOUNT.equals(requestType)) {
            account = Account.fromJson(result);
            showAccount();
            setContentShown(true, true);
        }
        if (BestTaxiRequestType.REGCHECK.equals(requestType)) {
            boolean email = result.get("email").getAsBoolean();
            boolean username = result.get("username").getAsBoolean();
            boolean phoneNumber = result.get("phoneNumber").getAsBoolean();
            if (email && username && phoneNumber) {
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
                        .getAccountChangeRequest(account, PICTURE_UPLOAD_NEEDED ? picture : null), context,
                        BestTaxiRequestType.ACCOUNTMODIFY);
            } else {
                if (!email) {
                    ToastHelper.showToast(R.string.reserved_email, context);
                }
                if (!username) {
                    ToastHelper.showToast(R.string.reserved_username, context);
                }
                if (!phoneNumber) {
                    ToastHelper.showToast(R.string.reserved_phonenumber, context);
                }
            }
        }
        if (BestTaxiRequestType.ACCOUNTMODIFY.equals(requestType)) {
            if (JsonHelper.getBoolean(result, "saved")) {
                PICTURE_UPLOAD_NEEDED = false;
                if (ACCOUNT_DEACTIVATE) {
                    // A new phone number has to be activated again
                    startActivity(new Intent(this, AccountActivationActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    ToastHelper.showToast(R.string.saved, context);
                    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAccountRequest(),
                            context, BestTaxiRequestType.GETACCOUNT);
                }
            } else {
                ToastHelper.showToast(R.string.error_occured, context);
            }
        }
        if (BestTaxiRequestType.PASSWORDCHANGE.equals(requestType)) {
            if (JsonHelper.getBoolean(result, "saved")) {
                ToastHelper.showToast(R.string.password_change, context);
                // Kept for logging in again
                SharedPreferencesHelper.setDefaultPassword(newPasswordString, context);
            } else {
                ToastHelper.showToast(R.string.error_occured, context);
            }
        }
        super.onRequestFinished(requestType, result);
    }

    private void showAccount() {
        userProfFullNameEt.setText(account.getName());
        userProfNickNameEt.setText(account.getNickname());
        userProfEmailEt.setText(account.getEmail());
        userProfPhoneEt.setText(account.getPhoneNumberEnding());
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(account.getPhoneCountryCode())) {
                userProfPhoneSpinner.setSelection(i);
            }
        }
        if (startPhoneEnding == null) {
            startPhoneEnding = account.getPhoneNumberEnding();
        }
        // A cropped picture waiting for upload is not replaced by the stored one
        if (account.getProfilePic() != null && !PICTURE_UPLOAD_NEEDED) {
            imageLoader.displayImage(BestTaxiRequestUrlFactory.getInstance(context)
                    .getPictureUrl(account.getProfilePic().getImageId()), userProfImageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the image chooser's gallery (291) or camera (294) request
        if (resultCode == Activity.RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            // The chooser reports the image through onImageChosen
            imageChooserManager.submit(requestCode, data);
        }
    }

    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "besttaxi", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    public void onListItemSelected(String value, int number, Integer requestCode) {
        // Item 0 is the camera, 1 the gallery
        chooserType = number == 0 ? ChooserType.REQUEST_CAPTURE_PICTURE : ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this, chooserType, "besttaxi", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListPickerCancelled() {
    }

    @Override
    public void onImageChosen(ChosenImage chosenImage) {
        ImageCropperDialogFragment.show(this, Uri.fromFile(new File(chosenImage.getFilePathOriginal())));
    }

    @Override
    public void onError(String reason) {
    }

    @Override
    public void onImageCropped(Bitmap bitmap) {
        try {
            picture.setBinaryData(ImageUtil.resizeImage(bitmap));
            PICTURE_UPLOAD_NEEDED = true;
            userProfImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPasswordChanged(String newPassword, int requestCode) {
        // Stored only when PASSWORDCHANGE reports it saved
        newPasswordString = newPassword;
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == DEMO_DIALOG) {
            startActivity(new Intent(this, UserRegistrationActivity.class));
            finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }
}
