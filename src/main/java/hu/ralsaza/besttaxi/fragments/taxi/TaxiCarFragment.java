/*
 * Shows and edits a taxi car profile: brand, type, make, year, passenger count, licence plate and
 * picture. Loading is a chain of server requests. onResume asks for brands and makes,
 * processGetCarBrandsResponse fills the spinners and then asks for the car, and
 * processGetCarResponse selects the matching entries and reveals the content. Saving first checks
 * the form locally, then asks the server to check the plate, may ask the user to confirm, and
 * finally sends the modify request with or without the picture. The PICTURE_DOWNLOADED and
 * PICTURE_UPLOAD_NEEDED flags are shared by the image, load and save paths, and they decide
 * whether the picture is sent and whether a confirmation comes first.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.ButterKnife;

import com.devspark.progressfragment.SherlockProgressFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiBaseActivity;
import hu.ralsaza.besttaxi.adapters.CarBrandSpinnerAdapter;
import hu.ralsaza.besttaxi.adapters.CarMakeSpinnerAdapter;
import hu.ralsaza.besttaxi.adapters.CarTypeSpinnerAdapter;
import hu.ralsaza.besttaxi.entities.Car;
import hu.ralsaza.besttaxi.entities.CarBrand;
import hu.ralsaza.besttaxi.entities.CarMake;
import hu.ralsaza.besttaxi.entities.CarType;
import hu.ralsaza.besttaxi.entities.Picture;
import hu.ralsaza.besttaxi.enums.RequestCode;
import hu.ralsaza.besttaxi.fragments.dialog.ImageCropperDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.ListPickerDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IImageCropperListener;
import hu.ralsaza.besttaxi.interfaces.IListPickerDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.ImageUtil;
import hu.ralsaza.besttaxi.util.MediaHelper;
import hu.ralsaza.besttaxi.util.ProgressDialogHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;
import hu.ralsaza.besttaxi.widgets.NumberPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

/**
 * Server replies arrive through onRequestFinished, dialog buttons through the
 * ISimpleDialogListener callbacks, and list choices and crops through onListItemSelected and
 * onImageCropped. Each of these callbacks tells its sources apart by the request type or the
 * dialog codes declared below.
 */
@EFragment(R.layout.fragment_taxi_car_profile)
public class TaxiCarFragment extends SherlockProgressFragment implements ISimpleDialogListener, IImageCropperListener, IListPickerDialogListener,
                                                                         BestTaxiRequestActivityListener, HasViews, OnViewChangedListener {

  /**
   * These views are set by ButterKnife.inject in onCreateView and set back to null by
   * ButterKnife.reset in onDestroy, so they are usable only between those two calls.
   */
  LinearLayout      topScrollView;
  ImageView         carImageButton;
  Spinner           carBrandSpinner;
  Spinner           carTypeSpinner;
  Spinner           carMakeSpinner;
  RadioGroup        taxiPassNrRadouGroup;
  RadioButton       taxiPass4RadioButton;
  RadioButton       taxiPass6RadioButton;
  Button            taxiYearButton;
  MaskedEditText    taxiCarLpnEt;
  LinearLayout      saveButton;
                    
  InputMethodManager inputMethodManager;
  Context           context;
  /**
   * Cast from getActivity, so the host must be a TaxiBaseActivity. It is used as the owner of the
   * list pickers and as the source of the image loader.
   */
  TaxiBaseActivity  parentActivity;
  View mRootView;
  LayoutInflater layoutInflater;
                    
  CarTypeSpinnerAdapter carTypeSpinnerAdapter;
  CarBrandSpinnerAdapter carBrandSpinnerAdapter;
  CarMakeSpinnerAdapter  carMakeSpinnerAdapter;
  /**
   * The car being edited. Each GETTAXIACCOUNTCAR response replaces it, and the spinner, radio and
   * year handlers write the user's choices into it before it is sent.
   */
  Car               car;
  /**
   * Holds the picture bytes to upload. It is filled from a crop or from saved state, and it is
   * sent with the modify request only while PICTURE_UPLOAD_NEEDED is set.
   */
  Picture           picture;
  /**
   * Placeholder entries with id -1 that sit first in the spinners. The type hint is also put first
   * in every brand's type list, so a brand whose types hold no match still starts on the hint.
   */
  CarBrand          carBrandHint;
  CarType           carTypeHint;
  CarMake           carMakeHint;
                    
  /**
   * Backing lists for the make and brand spinners. Their indexes are the spinner positions that
   * processGetCarResponse selects by name.
   */
  ArrayList<CarBrand> carBrands       = new ArrayList<CarBrand>();
  ArrayList<CarMake>  carMakes        = new ArrayList<CarMake>();

                    
  /**
   * Bundle key under which onSaveInstanceState stores the picture bytes and onActivityCreated
   * reads them back.
   */
  private static String IMAGE_SAVED_BUNDLE        = "aaa";
  /**
   * Request code of the dialog that asks whether to save although the plate is reported as taken.
   * onPositiveButtonClicked tells it apart from DIALOG_SAVE_SURE by this value.
   */
  private static int YESNO_DIALOG = 642263;
                    
  /**
   * File the camera writes into. It is set just before the camera intent starts and is read again
   * in onActivityResult, so the CAMERA result depends on it still being set then.
   */
  Uri               imageUri;
  private static final int PHOTO_REQUEST_DIALOG = 42;
  /**
   * Ids passed to ListPickerDialogFragment.show and compared in onListItemSelected, to tell the
   * year list from the photo source list.
   */
  private static final Integer DIALOG_YEAR = 642264;
  private static final Integer DIALOG_PHOTO_SOURCE = 642265;
  /**
   * Request code of the confirmation shown before sending a new picture while an earlier one is
   * displayed.
   */
  private static final Integer DIALOG_SAVE_SURE = 1;
  NumberPickerDialog numberPickerDialog;
  Animation alphaAnimation;
  ProgressDialog   photoUploadProgressDialog;

  /**
   * PICTURE_DOWNLOADED is set once an image is shown, either from the server or from saved state.
   * PICTURE_UPLOAD_NEEDED is set once a new image is cropped or restored, and it is cleared after
   * a successful save. Together they pick the branch in sendCarModifyRequest.
   */
  boolean           FIRST_START          = true;
  boolean           PICTURE_DOWNLOADED   = false;
  boolean           PICTURE_UPLOAD_NEEDED = false;


  @Override
  public void onCreate(Bundle savedInstance){
    super.onCreate(savedInstance);
    // Keeps this instance across configuration changes, so fields such as the brand and make lists
    // may still hold earlier entries when data is loaded again.
    setRetainInstance(true);
  }

  /**
   * Creates the TaxiCarFragment_ subclass rather than this class, and hands the bundle over as the
   * fragment arguments.
   */
  public static TaxiCarFragment newInstance(Bundle bundle){
    TaxiCarFragment taxiCarFragment = new TaxiCarFragment_();
    taxiCarFragment.setArguments(bundle);
    return taxiCarFragment;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_taxi_car_profile, null);
    // The views must be bound here, because onActivityCreated attaches all its listeners to these
    // fields.
    ButterKnife.inject(this, mRootView);
    this.layoutInflater = inflater;
    // The application context is used for requests, strings and toasts, so these calls do not keep
    // the activity itself alive.
    context    = getActivity().getApplicationContext();
    parentActivity = (TaxiBaseActivity) getActivity();
    inputMethodManager = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    return mRootView;
  }

  /**
   * There are three cases. With a pending picture while one is already displayed, the user
   * confirms first through DIALOG_SAVE_SURE, and the save continues in onPositiveButtonClicked.
   * With a pending picture and nothing displayed, the car and picture go at once and upload
   * progress is shown. With no pending picture, the car is sent with a null picture. In each case
   * the reply ends in processCarModifyResponse.
   */
  void sendCarModifyRequest(){
    if(PICTURE_UPLOAD_NEEDED){
      if(PICTURE_DOWNLOADED){
        SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                            .setMessage(R.string.tax_permit_save_sure)
                            .setTargetFragment(this, DIALOG_SAVE_SURE)
                            .setPositiveButtonText(R.string.yes)
                            .setNegativeButtonText(R.string.no)
                            .show();
      }else{
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
            .getCarModifyRequest(car, picture), context, BestTaxiRequestType.TAXICARMODIFY);
        showPhotoProgress();
      }
    }else{
      BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
          .getCarModifyRequest(car, null), context, BestTaxiRequestType.TAXICARMODIFY);
    }
  }

  /**
   * The dialog is kept in a field so that hidePhotoProgress can dismiss it when the modify reply
   * arrives.
   */
  void showPhotoProgress(){
    photoUploadProgressDialog = ProgressDialogHelper.getPhotoProgressDialog(getActivity(), R.string.uploading_picture);
    photoUploadProgressDialog.show();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only non-null bytes are stored, so onActivityCreated finds the key only when a picture was
    // actually held.
    if(picture.getBinaryData() != null){
      outState.putByteArray(IMAGE_SAVED_BUNDLE, picture.getBinaryData());
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Each run starts from a blank car and picture. The car is filled by the GETTAXIACCOUNTCAR
    // reply, and the picture only by saved state or a new crop.
    car = new Car();
    picture = new Picture();
    // The hints carry id -1, the value the save handler compares against. The type hint is also
    // added to the brand hint's own type list, so selecting the brand hint still leaves the type
    // spinner one entry.
    carTypeHint = new CarType(-1L, getResources().getString(R.string.type), null, null);
    carBrandHint = new CarBrand(-1L, getResources().getString(R.string.car_brand), null);
    carBrandHint.getCarTypes().add(carTypeHint);
    carMakeHint = new CarMake(-1L, getResources().getString(R.string.car_make), null);
    alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);
    taxiCarLpnEt.setValidationEnabled(true);

    // Copies the checked radio button into the car's passenger number; any other id leaves the
    // number unchanged. The save handler sets the number again from the 4 button, so the value
    // sent does not rest on this listener alone.
    taxiPassNrRadouGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(checkedId){
          case R.id.carRegPassNr4RadioButton:
            car.setPassengerNumber(4);
          break;

          case R.id.carRegPassNr6RadioButton:
            car.setPassengerNumber(6);
          break;
        }
      }
    });

    // Writes the chosen make's id into the car; choosing the hint writes -1.
    carMakeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position,
          long id) {
        CarMake selected = (CarMake) parent.getItemAtPosition(position);
        car.setCarMake(selected.getId());
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    carTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position,
          long id) {
        CarType selected = (CarType) parent.getItemAtPosition(position);
        car.setCarType(selected.getId());
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // A new brand means a new type list, so the type spinner gets a fresh adapter over that
    // brand's types, with the type hint first. If the car has a type name, the entry with that
    // name is selected, and the last match wins when several share it. If there is no match, the
    // adapter keeps its default position. If the car has no type name, position 0 (the hint) is
    // selected.
    carBrandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position,
          long id) {
        CarBrand selected = (CarBrand) parent.getItemAtPosition(position);
        carTypeSpinnerAdapter = new CarTypeSpinnerAdapter(getActivity(),
            R.layout.spinner_default, selected.getCarTypes());
        carTypeSpinnerAdapter
            .setDropDownViewResource(R.layout.spinner_default);
        carTypeSpinner.setAdapter(carTypeSpinnerAdapter);
        if(car.getCarTypeString() != null){
          for(int i = 0; i < selected.getCarTypes().size(); i++){
            if(selected.getCarTypes().get(i).getName().equals(car.getCarTypeString())){
              carTypeSpinner.setSelection(i);
            }
          }
        }else{
          carTypeSpinner.setSelection(0);
        }
      }

      // Falls back to the brand hint: it is appended to the adapter, position 0 is selected, and
      // the view at that position is made visible.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        ((CarBrandSpinnerAdapter) carBrandSpinner.getAdapter()).add(carBrandHint);
        carBrandSpinner.setSelection(0);
        ((CarBrandSpinnerAdapter) carBrandSpinner.getAdapter()).getView(0,parent.getSelectedView(), parent).setVisibility(View.VISIBLE);
      }
    });
    // Keeps the preview's aspect ratio while capping it at 300 by 300 pixels.
    carImageButton.setAdjustViewBounds(true);
    carImageButton.setMaxHeight(300);
    carImageButton.setMaxWidth(300);
    carImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The picker opens only when OnClickHelper.occupy() returns true; the same guard fronts
        // the year and save buttons.
        if(OnClickHelper.occupy()){
          // The order of the items matters, because onListItemSelected maps index 0 to the camera
          // and index 1 to the gallery.
          String[] items = new String[]{ context.getString(R.string.camera), context.getString(R.string.gallery) };
          ListPickerDialogFragment.show(parentActivity,
              TaxiCarFragment.this,
              DIALOG_PHOTO_SOURCE,
              context.getString(R.string.picture_choice),
              items);
        }
      }
    });


    // An Enter key press hides the soft keyboard and consumes the key, so no other Enter handling
    // reaches the field. Other keys return false and pass through.
    taxiCarLpnEt.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
            && (keyCode == KeyEvent.KEYCODE_ENTER)) {

          EditTextHelper.hideSoftInPut((EditText) v, context);
          return true;
        }
        return false;
      }
    });
    // The Done action also hides the keyboard; other editor actions are left to the default
    // handling.
    taxiCarLpnEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          EditTextHelper.hideSoftInPut(taxiCarLpnEt, context);
          return true;
        }
        return false;
      }
    });
    taxiCarLpnEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {}

      // Switches the keyboard between capital letters and digits as the plate fills. Digits are
      // offered only when the text is longer than 3 characters, has more than 3 non-space
      // characters, and starts with three capital letters. For example, "ABC 12" gives numeric
      // input, while "AB1 23" and "ABC" stay on capitals.
      @Override
      public void afterTextChanged(Editable s) {
        if(s == null){return;}
        String masked = s.toString();
        if(masked.length() == 0){
          taxiCarLpnEt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        if(masked.length() > 3){
          if(!(masked.replace(" ", "").length() > 3)){
            taxiCarLpnEt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
          }else{
            // numeric keyboard once the first three characters are all capital letters
            boolean capitalsFirst = masked.substring(0, 3).matches("^[A-Z]+$");
            if(!capitalsFirst || masked.substring(0, 3).contains(" ")){
              taxiCarLpnEt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            }else{
              taxiCarLpnEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
          }
        }else{
          taxiCarLpnEt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
      }
    });
    // The list runs from 2000 to the device's current year. The chosen value comes back through
    // onListItemSelected under DIALOG_YEAR.
    taxiYearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(OnClickHelper.occupy()){
          Integer yearStart = 2000;
          GregorianCalendar gcalendar = new GregorianCalendar();
          Integer yearEnd = gcalendar.get(GregorianCalendar.YEAR);
          String[] itemsStr = C.generateStringNumberArray(yearStart, yearEnd);
          ListPickerDialogFragment.show(parentActivity,
              TaxiCarFragment.this,
              DIALOG_YEAR,
              context.getString(R.string.car_year),
              itemsStr);
        }
      }
    });
    // The checks run when the press animation ends, not on the click itself. The car goes to
    // server validation only if the plate field reports itself valid and none of the three
    // spinners has -1 as its selected id, the id the hints carry. Otherwise a toast names the
    // failing part. The passenger number and plate text are copied into the car just before the
    // request, and the reply is handled under CARVALIDATE.
    saveButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if(OnClickHelper.occupy()){
          alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              if(taxiCarLpnEt.isValid()){
                if(carBrandSpinner.getSelectedItemId() != -1
                    && carTypeSpinner.getSelectedItemId() != -1
                    && carMakeSpinner.getSelectedItemId() != -1){
                  if(taxiPass4RadioButton.isChecked()){
                    car.setPassengerNumber(4);
                  }else{
                    car.setPassengerNumber(6);
                  }
                  car.setLicencePlateNumber(taxiCarLpnEt.getText().toString());
                  BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
                      .getCarValidateRequest(car), context, BestTaxiRequestType.CARVALIDATE);
                } else{
                  ToastHelper.showToast(R.string.bad_car_data, context);
                }
              } else{
                ToastHelper.showToast(R.string.bad_lpn, context);
              }

            }
          });
          v.startAnimation(alphaAnimation);
        }
      }
    });
    // Restores a picture kept across recreation. It is shown and marked both as displayed and as
    // pending upload, so a later save asks for confirmation before sending it. If restoring
    // throws, the exception is swallowed and both flags keep their earlier values.
    if(savedInstanceState != null){
      if(savedInstanceState.containsKey(IMAGE_SAVED_BUNDLE)){
        try{
          picture.setBinaryData(savedInstanceState.getByteArray(IMAGE_SAVED_BUNDLE));
          carImageButton.setImageBitmap(ImageUtil.byteToBitmap(picture.getBinaryData()));
          PICTURE_DOWNLOADED = true;
          PICTURE_UPLOAD_NEEDED = true;
        }catch(Exception e){}
      }
    }
    topScrollView.requestFocus();
    taxiCarLpnEt.clearFocus();
    // Shows the progress view instead of the form until processGetCarResponse calls setContent.
    setContentShown(false);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    RequestCode requestCodeParam = RequestCode.get(requestCode);

    Uri selectedImageUri;
    switch (requestCodeParam) {
      case CAMERA:
        if (resultCode == Activity.RESULT_OK) {
          Bitmap bitmap = ImageUtil.decodeSampledBitmapFromUri(imageUri, 1024, 768, getActivity());
          File tempFile = ImageUtil.saveTempBitmap(bitmap);
          selectedImageUri = Uri.fromFile(tempFile);
          ImageCropperDialogFragment.show(getActivity(), this, ImageCropperDialogFragment.IMAGE_CROP_DIALOG_CODE, selectedImageUri);
        }
      break;
      case GALLERY:
        if (resultCode == Activity.RESULT_OK) {
          Uri uri = intent.getData();
          ImageCropperDialogFragment.show(getActivity(), this, ImageCropperDialogFragment.IMAGE_CROP_DIALOG_CODE, uri);
        }
      break;
      case CROPIMAGE:
        if (resultCode == Activity.RESULT_OK) {
          // The cropped image arrives as a bitmap in the "data" extra.
          Bitmap croppedImage = intent.getParcelableExtra("data");
          setPictureImage(picture, croppedImage);
          PICTURE_UPLOAD_NEEDED = true;
          carImageButton.setImageBitmap(croppedImage);
        }
        break;
        default:
          break;
    }
  }

  /**
   * Stores the resized bytes of croppedImage in the picture field. If resizing throws, the stack
   * trace is printed and the earlier bytes stay in place.
   */
  private void setPictureImage(Picture pictureParam, Bitmap croppedImage) {
    try {
      picture.setBinaryData(ImageUtil.resizeImage(croppedImage));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // An empty brand spinner starts the load chain. When the spinner already has child views,
    // resuming does not reload the data.
    if (carBrandSpinner != null
        && carBrandSpinner.getChildCount() == 0) {
        getData();
    }
  }

  /**
   * Starts the load chain with the brand and make request. Its CARBRANDALL reply continues in
   * processGetCarBrandsResponse.
   */
  void getData(){
    //get brands
    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
        .getCarBrandRequest(), context, BestTaxiRequestType.CARBRANDALL);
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
  public void onRequestFinished(BestTaxiRequestType type, JsonObject response) {
    if(response != null && type != null){
      switch(type){
        case CARBRANDALL:
          processGetCarBrandsResponse(response);
        break;
        case GETTAXIACCOUNTCAR:
          processGetCarResponse(response);
        break;
        case TAXICARMODIFY:
          processCarModifyResponse(response);
        break;
        case CARVALIDATE:
          // A JSON null for licencePlateNumber counts as valid. Only an explicit false asks the
          // user whether to save anyway, and a yes continues in onPositiveButtonClicked under
          // YESNO_DIALOG.
          boolean valid = response.get("licencePlateNumber").isJsonNull() ? true : response.get("licencePlateNumber").getAsBoolean();
          if(!valid){
            SimpleDialogFragment.createBuilder(context, getActivity().getSupportFragmentManager())
                                .setTargetFragment(this, YESNO_DIALOG)
                                .setPositiveButtonText(R.string.yes)
                                .setNegativeButtonText(R.string.no)
                                .setMessage(R.string.lpn_already_in_use_message)
                                .setRequestCode(YESNO_DIALOG)
                                .show();
          }else{
            sendCarModifyRequest();
          }
          break;
        default:
          break;
      }
    }
  }
  /**
   * Fills the make and brand spinners, each with its hint first. Every brand's type list also
   * starts with the shared type hint. The lists are emptied first, since the retained fragment
   * loads them again when its views are recreated. The car itself is requested only after the
   * lists exist, because processGetCarResponse selects entries by matching names in them.
   */
  void processGetCarBrandsResponse(JsonObject response) {
    JsonArray carBrandsJ = response.get("carBrands").getAsJsonArray();
    Gson gson = new Gson();
    carMakes.clear();
    carBrands.clear();
    carMakes.add(carMakeHint);
    for (JsonElement m : response.get("carMakes").getAsJsonArray()) {
      carMakes.add(gson.fromJson(m, CarMake.class));
    }
    carBrands.add(carBrandHint);
    for (JsonElement c : carBrandsJ) {
      CarBrand carBrand = new CarBrand();
      carBrand.addCarType(carTypeHint);
      carBrands.add(carBrand);
      JsonObject carBrandJ = c.getAsJsonObject();
      // Brands and their types are built field by field from id, name and carTypeList, while makes
      // are mapped whole by Gson.
      carBrand.setId(carBrandJ.get("id").getAsLong());
      carBrand.setName(carBrandJ.get("name").getAsString());

      JsonArray carTypes = carBrandJ.get("carTypeList").getAsJsonArray();
      for (JsonElement ct : carTypes) {
        CarType carType = new CarType();
        JsonObject carTypeJson = ct.getAsJsonObject();
        carType.setId(carTypeJson.get("id").getAsLong());
        carType.setName(carTypeJson.get("name").getAsString());
        carBrand.addCarType(carType);
      }
    }
    carMakeSpinnerAdapter = new CarMakeSpinnerAdapter(context, R.layout.spinner_default, carMakes);
    carMakeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default);
    // Selecting position 0 puts both spinners on their hints until the car reply selects real
    // entries.
    carMakeSpinner.setAdapter(carMakeSpinnerAdapter);
    carMakeSpinner.setSelection(0);
    carBrandSpinnerAdapter = new CarBrandSpinnerAdapter(context, R.layout.spinner_default, carBrands);
    carBrandSpinnerAdapter.setDropDownViewResource(R.layout.spinner_default);
    carBrandSpinner.setAdapter(carBrandSpinnerAdapter);
    carBrandSpinner.setSelection(0);
    //get car request
    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
        .getTaxiCarRequest(), context, BestTaxiRequestType.GETTAXIACCOUNTCAR);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Nulls the bound views. Because the instance is retained, the next onCreateView binds fresh
    // ones.
    ButterKnife.reset(this);
  }

  /**
   * Rebuilds the car from the reply and shows it in the form. The server picture is loaded only
   * when no new picture awaits upload, so a pending crop is not replaced. Make, brand and type are
   * chosen by comparing names with the loaded lists; the last match wins, and no match leaves the
   * earlier selection. The method ends by revealing the content that onActivityCreated hid.
   */
  void processGetCarResponse(JsonObject response) {
    car = Car.fromJson(response);
    if(car.getCarPicture() != null){
      if(!PICTURE_UPLOAD_NEEDED){
        parentActivity.getImageLoader()
                      .displayImage(
                      BestTaxiRequestUrlFactory
                          .getInstance(context)
                          .getPictureUrl(car.getCarPicture().getImageId()),
                      carImageButton);
        PICTURE_DOWNLOADED = true;
        PICTURE_UPLOAD_NEEDED = false;
      }
    }
    taxiYearButton.setText(getString(R.string.car_year) + ": " + Integer.toString(car.getYear()));

    taxiPassNrRadouGroup.clearCheck();
    // Any passenger number other than 4 checks the 6 button.
    if(car.getPassengerNumber().equals(4)){
      taxiPass4RadioButton.setChecked(true);
    }else{
      taxiPass6RadioButton.setChecked(true);
    }

    int j = -1;
    for (CarMake carMake : carMakes) {
      j++;
      if (carMake.getMakeValue().equals(car.getCarMakeString())) {
        carMakeSpinner.setSelection(j);
        // Copies the id of the matching list entry into the car, so the car sent on save holds the
        // id of the selected make.
        car.setCarMake(carMake.getId());
      }
    }

    int i = -1;
    for (CarBrand carBrand : carBrands) {
      i++;
      if (carBrand.getName().equals(car.getCarBrandString())) {
        carBrandSpinner.setSelection(i);
        // The type spinner is filled with this brand's types here, so the loop below can select
        // the car's type among them.
        carTypeSpinnerAdapter = new CarTypeSpinnerAdapter(getActivity(),
            R.layout.spinner_default, carBrand.getCarTypes());
        carTypeSpinnerAdapter
            .setDropDownViewResource(R.layout.spinner_default);
        carTypeSpinner.setAdapter(carTypeSpinnerAdapter);
        for(int k = 0; k < carBrand.getCarTypes().size(); k++){
          if(carBrand.getCarTypes().get(k).getName().equals(car.getCarTypeString())){
            carTypeSpinner.setSelection(k);
          }
        }
      }
    }
    // The stored plate is split at hyphens, and the first two parts are joined for the masked
    // field; for example, "ABC-123" becomes "ABC123". A plate with no hyphen has no second part,
    // and this line then throws.
    String[] numbers = car.getLicencePlateNumber().split("-");
    String plateNumber = numbers[0] + numbers[1];
    taxiCarLpnEt.setText(plateNumber);
    taxiCarLpnEt.clearFocus();
    topScrollView.requestFocus();
    setContent();
  }

  void setContent(){
    setContentShown(true);
  }

  /**
   * The car is requested again whatever the outcome, so the form shows what the server holds. Only
   * a successful save clears PICTURE_UPLOAD_NEEDED, so after a failure the picture is sent again
   * on the next save.
   */
  void processCarModifyResponse(JsonObject response){
    boolean saveRes = response.get("saved").getAsBoolean();
    BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
        .getTaxiCarRequest(), context, BestTaxiRequestType.GETTAXIACCOUNTCAR);
    hidePhotoProgress();
    if(saveRes){
      showToast(R.string.saved);
      PICTURE_UPLOAD_NEEDED = false;
    }else{
      showToast(R.string.error_occured);
    }
  }

  /**
   * Does nothing if this instance never showed the upload progress dialog.
   */
  void hidePhotoProgress(){
    if(photoUploadProgressDialog != null){
      photoUploadProgressDialog.dismiss();
    }
  }

  void showToast(int restId){
    String text = getString(restId);
    ToastHelper.showToast(text, context);
  }

  @Override
  public View findViewById(int id) {
    return null;
  }



  /**
   * A null year leaves both the car and the button unchanged.
   */
  private void setCarYearButtonValue(Integer year) {
    if(year != null) {
      Resources res = parentActivity.getApplicationContext().getResources();
      String carYearStr = res.getString(R.string.car_year) + ": " + Integer.toString(year);
      car.setYear(year);
      taxiYearButton.setText(carYearStr);
    }
  }

  @Override
  public void onListItemSelected(String value, int number, Integer listPickerDialogId) {
    if(DIALOG_YEAR.equals(listPickerDialogId)) {
      setCarYearButtonValue(new Integer(value));
    }
    if(DIALOG_PHOTO_SOURCE.equals(listPickerDialogId)) {
      switch (number) {
        case 0:
          Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          cameraIntent.putExtra("scale", true);
          cameraIntent.putExtra("aspectX", 1);
          cameraIntent.putExtra("aspectY", 1);
          cameraIntent.putExtra("outputX", 640);
          cameraIntent.putExtra("outputY", 640);
          imageUri = MediaHelper.getOutputMediaFileUri(MediaHelper.MEDIA_TYPE_IMAGE);
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
          startActivityForResult(cameraIntent, RequestCode.CAMERA.toInt());
          break;
        case 1:
          Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          startActivityForResult(galleryIntent, RequestCode.GALLERY.toInt());
          break;
        default:
          break;
      }

    }
  }

  @Override
  public void onListPickerCancelled() {

  }


  /**
   * Handled the same way as a CROPIMAGE result: the bytes are stored, marked for upload, and shown
   * in the preview.
   */
  @Override
  public void onImageCropped(Bitmap croppedImage) {
    setPictureImage(picture, croppedImage);
    PICTURE_UPLOAD_NEEDED = true;
    carImageButton.setImageBitmap(croppedImage);
  }

  @Override
  public void onNegativeButtonClicked(int requestCode) {
    if(requestCode == YESNO_DIALOG){
    }

  }

  @Override
  public void onNeutralButtonClicked(int requestCode) {

  }

  @Override
  public void onPositiveButtonClicked(int requestCode) {
    if(requestCode == YESNO_DIALOG){
      sendCarModifyRequest();
    }
    if(requestCode == DIALOG_SAVE_SURE){
      BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context)
          .getCarModifyRequest(car, picture), context, BestTaxiRequestType.TAXICARMODIFY);
      showPhotoProgress();
    }

  }

  @Override
  public void onViewChanged(HasViews hasViews) {

  }

  /**
   * On a configuration change, the brand, make and car data are requested again and the spinners
   * are refilled through the same chain that onResume starts.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
      ViewGroup parent = (ViewGroup) getView();
      populateViewForOrientation(layoutInflater, parent);
  }

  /**
   * Both arguments are ignored; the method only restarts the load chain.
   */
  private void populateViewForOrientation(LayoutInflater layoutInflater, ViewGroup parent) {
    getData();
  }
}
