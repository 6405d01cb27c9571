package hu.ralsaza.besttaxi.activities.registation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.adapters.CarBrandSpinnerAdapter;
import hu.ralsaza.besttaxi.adapters.CarMakeSpinnerAdapter;
import hu.ralsaza.besttaxi.adapters.CarTypeSpinnerAdapter;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.entities.Car;
import hu.ralsaza.besttaxi.entities.CarBrand;
import hu.ralsaza.besttaxi.entities.CarMake;
import hu.ralsaza.besttaxi.entities.CarType;
import hu.ralsaza.besttaxi.entities.Picture;
import hu.ralsaza.besttaxi.entities.SocialAccount;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.fragments.dialog.ImageCropperDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.ListPickerDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IImageCropperListener;
import hu.ralsaza.besttaxi.interfaces.IListPickerDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.ImageUtil;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Second registration step of a driver: the car (brand, type, make, year, seats, licence plate and
 * photo). The plate is validated on the server, then the account from the first step is registered
 * together with the car.
 */
public class CarRegistrationActivity extends BaseActivity implements ImageChooserListener, IImageCropperListener,
        IListPickerDialogListener, ISimpleDialogListener {

    private static final Integer DIALOG_YEAR = 642264;
    private static final Integer DIALOG_PHOTO_SOURCE = 642265;
    private static final int YESNO_DIALOG = 642263;

    ImageView carImageButton;
    Spinner carBrandSpinner;
    Spinner carTypeSpinner;
    Spinner carMakeSpinner;
    RadioButton carPass4RadioButton;
    Button carYearButton;
    MaskedEditText carLpnEt;
    Button carConfirmButton;

    Context context;
    Account account;
    SocialAccount socialAccount;
    Car car;
    Picture picture;
    ArrayList<CarBrand> carBrands = new ArrayList<CarBrand>();
    ArrayList<CarMake> carMakes = new ArrayList<CarMake>();

    private ImageChooserManager imageChooserManager;
    private String filePath;
    // 294 camera, 291 gallery
    private int chooserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_registration);
        context = getApplicationContext();

        // Filled and checked by UserRegistrationActivity; socialAccount may be null
        account = getIntent().getParcelableExtra("account");
        socialAccount = getIntent().getParcelableExtra("socialAccount");
        car = new Car();
        picture = new Picture();

        carImageButton = (ImageView) findViewById(R.id.carRegImageButton);
        carBrandSpinner = (Spinner) findViewById(R.id.carRegBrandSpinner);
        carTypeSpinner = (Spinner) findViewById(R.id.carRegTypeSpinner);
        carMakeSpinner = (Spinner) findViewById(R.id.carRegMakeSpinner);
        carPass4RadioButton = (RadioButton) findViewById(R.id.carRegPassNr4RadioButton);
        carYearButton = (Button) findViewById(R.id.carRegYearButton);
        carLpnEt = (MaskedEditText) findViewById(R.id.carRegLpnET);
        carConfirmButton = (Button) findViewById(R.id.carRegConfirmButton);
        carLpnEt.setValidationEnabled(true);

        carBrandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type list belongs to the chosen brand; it starts with the type hint
                CarBrand selected = (CarBrand) parent.getItemAtPosition(position);
                CarTypeSpinnerAdapter carTypeSpinnerAdapter = new CarTypeSpinnerAdapter(CarRegistrationActivity.this,
                        R.layout.spinner_default, selected.getCarTypes());
                carTypeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default);
                carTypeSpinner.setAdapter(carTypeSpinnerAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        carImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    String[] items = {getString(R.string.camera), getString(R.string.gallery)};
                    ListPickerDialogFragment.show(CarRegistrationActivity.this, getString(R.string.picture_choice), DIALOG_PHOTO_SOURCE, items);
                }
            }
        });

        carYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    // The years 2000 through the current one
                    String[] years = C.generateStringNumberArray(2000, new GregorianCalendar().get(GregorianCalendar.YEAR));
                    ListPickerDialogFragment.show(CarRegistrationActivity.this, getString(R.string.car_year), DIALOG_YEAR, years);
                }
            }
        });

        carConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    validateCar();
                }
            }
        });

        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getCarBrandRequest(),
                context, BestTaxiRequestType.CARBRANDALL);
    }

    /**
     * The hint entries have id -1, so each spinner needs a real choice; the year has to be picked
     * too. The plate goes to CARVALIDATE first.
     */
    private void validateCar() {
        if (!carLpnEt.isValid()) {
            ToastHelper.showToast(R.string.bad_lpn, context);
        } else if (carBrandSpinner.getSelectedItemId() == -1 || carTypeSpinner.getSelectedItemId() == -1
                || carMakeSpinner.getSelectedItemId() == -1 || car.getYear() == null) {
            ToastHelper.showToast(R.string.bad_car_data, context);
        } else {
            car.setCarType(carTypeSpinner.getSelectedItemId());
            car.setCarMake(carMakeSpinner.getSelectedItemId());
            car.setPassengerNumber(carPass4RadioButton.isChecked() ? 4 : 6);
            car.setLicencePlateNumber(carLpnEt.getText().toString());
            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getCarValidateRequest(car),
                    context, BestTaxiRequestType.CARVALIDATE);
        }
    }

    private void sendRegistration() {
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
                        .getRegistrationRequest(account, socialAccount, picture.getBinaryData() != null ? picture : null, car, new TaxiAccount()),
                context, BestTaxiRequestType.REGISTRATION);
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType type, JsonObject result) {
        if (BestTaxiRequestType.CARBRANDALL.equals(type)) {
            processGetCarBrandsResponse(result);
        }
        if (BestTaxiRequestType.CARVALIDATE.equals(type)) {
            // false: the plate is already in use, the user decides whether to go on
            if (Boolean.FALSE.equals(JsonHelper.getBooleanObject(result, "licencePlateNumber"))) {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setMessage(R.string.lpn_already_in_use_message)
                        .setPositiveButtonText(R.string.yes)
                        .setNegativeButtonText(R.string.no)
                        .setRequestCode(YESNO_DIALOG)
                        .show();
            } else {
                sendRegistration();
            }
        }
        if (BestTaxiRequestType.REGISTRATION.equals(type)) {
            if (JsonHelper.getBoolean(result, "isLoggedIn")) {
                if (SharedPreferencesHelper.getDefUserSave(context)) {
                    SharedPreferencesHelper.emptySharedPreferences(context, true);
                } else {
                    SharedPreferencesHelper.emptySharedPreferences(context, false);
                }
                // A social account is remembered instead of email and password
                if (socialAccount != null && !StringUtils.isEmpty(socialAccount.getSocialId())) {
                    SharedPreferencesHelper.setDefaultSocialId(socialAccount.getSocialId(), context);
                    SharedPreferencesHelper.setDefaultSocialSecretKey(socialAccount.getSecretKey(), context);
                } else {
                    SharedPreferencesHelper.setDefaultPassword(account.getPassword(), context);
                    SharedPreferencesHelper.setDefaultEmail(account.getEmail(), context);
                }
                SharedPreferencesHelper.setDefaultAccountType(result.get("accountType").getAsString(), context);

                Intent i = new Intent(this, AccountActivationActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else {
                ToastHelper.showToast(R.string.registration_error, context);
            }
        }
        // Registers the push channels on REGISTRATION
        super.onRequestFinished(type, result);
    }

    /**
     * Fills the make and brand spinners, each starting with its hint; every brand's type list
     * starts with the type hint.
     */
    void processGetCarBrandsResponse(JsonObject response) {
        Gson gson = new Gson();
        CarType carTypeHint = new CarType(-1L, getString(R.string.type), null, null);
        CarBrand carBrandHint = new CarBrand(-1L, getString(R.string.car_brand), null);
        carBrandHint.addCarType(carTypeHint);
        carMakes.clear();
        carMakes.add(new CarMake(-1L, getString(R.string.car_make), null));
        for (JsonElement m : response.get("carMakes").getAsJsonArray()) {
            carMakes.add(gson.fromJson(m, CarMake.class));
        }
        carBrands.clear();
        carBrands.add(carBrandHint);
        for (JsonElement c : response.get("carBrands").getAsJsonArray()) {
            JsonObject carBrandJ = c.getAsJsonObject();
            CarBrand carBrand = new CarBrand(carBrandJ.get("id").getAsLong(), carBrandJ.get("name").getAsString(), null);
            carBrand.addCarType(carTypeHint);
            for (JsonElement ct : carBrandJ.get("carTypeList").getAsJsonArray()) {
                JsonObject carTypeJ = ct.getAsJsonObject();
                carBrand.addCarType(new CarType(carTypeJ.get("id").getAsLong(), carTypeJ.get("name").getAsString(), null, null));
            }
            carBrands.add(carBrand);
        }
        CarMakeSpinnerAdapter carMakeSpinnerAdapter = new CarMakeSpinnerAdapter(context, R.layout.spinner_default, carMakes);
        carMakeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default);
        carMakeSpinner.setAdapter(carMakeSpinnerAdapter);
        CarBrandSpinnerAdapter carBrandSpinnerAdapter = new CarBrandSpinnerAdapter(context, R.layout.spinner_default, carBrands);
        carBrandSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default);
        carBrandSpinner.setAdapter(carBrandSpinnerAdapter);
    }

    @Override
    public void onListItemSelected(String value, int number, Integer requestCode) {
        if (DIALOG_YEAR.equals(requestCode)) {
            car.setYear(Integer.valueOf(value));
            carYearButton.setText(getString(R.string.car_year) + ": " + value);
        }
        if (DIALOG_PHOTO_SOURCE.equals(requestCode)) {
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
    }

    @Override
    public void onListPickerCancelled() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the image chooser's gallery (291) or camera (294) request
        if (resultCode == Activity.RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            if (imageChooserManager == null) {
                imageChooserManager = new ImageChooserManager(this, chooserType, "besttaxi", true);
                imageChooserManager.setImageChooserListener(this);
                imageChooserManager.reinitialize(filePath);
            }
            // The chooser reports the image through onImageChosen
            imageChooserManager.submit(requestCode, data);
        }
    }

    /**
     * The image chooser may report from a worker thread; CarRegistrationActivity_ posts this to
     * the main thread.
     */
    @Override
    public void onImageChosen(ChosenImage chosenImage) {
        showCropperDialog(new File(chosenImage.getFilePathOriginal()));
    }

    @Override
    public void onError(String reason) {
    }

    public void showCropperDialog(File savedImg) {
        ImageCropperDialogFragment.show(this, Uri.fromFile(savedImg));
    }

    @Override
    public void onImageCropped(Bitmap bitmap) {
        try {
            picture.setBinaryData(ImageUtil.resizeImage(bitmap));
            carImageButton.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The user keeps a plate that is already in use
        if (requestCode == YESNO_DIALOG) {
            sendRegistration();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }
}
