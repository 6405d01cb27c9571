/*
 * Lets a taxi user view and replace a permit photo. On resume it requests the stored permit from
 * the server and shows that picture by its id; the user can then take or pick a new image, crop it
 * and upload it. The image button opens a camera/gallery picker, onListItemSelected starts the
 * matching activity, onActivityResult sends the image to the cropper, and onImageCropped or the
 * CROPIMAGE result stores the bytes in picture. Two flags shared by these paths,
 * PICTURE_DOWNLOADED and PICTURE_UPLOAD_NEEDED, decide whether saving uploads at once, asks first,
 * or does nothing. Server replies come back through onRequestFinished and are routed by request
 * type.
 */
package hu.ralsaza.besttaxi.fragments.taxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.devspark.progressfragment.SherlockProgressFragment;
import com.google.gson.JsonObject;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiBaseActivity;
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
import hu.ralsaza.besttaxi.util.ImageUtil;
import hu.ralsaza.besttaxi.util.MediaHelper;
import hu.ralsaza.besttaxi.util.ProgressDialogHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;

import java.io.File;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

@SuppressWarnings("deprecation")
public class TaxiPermitFragment extends
		SherlockProgressFragment implements
		ISimpleDialogListener,
		IImageCropperListener,
		IListPickerDialogListener, BestTaxiRequestActivityListener,
		HasViews, OnViewChangedListener {

	/**
	 * Builds the subclass TaxiPermitFragment_ rather than this class, so getData runs as a
	 * background task; the bundle becomes the fragment's arguments.
	 */
	public static TaxiPermitFragment newInstance(Bundle bundle) {
		TaxiPermitFragment_ fragment = new TaxiPermitFragment_();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Dialog code given to the list picker for the camera/gallery choice; onListItemSelected
	 * ignores the code and chooses only by position.
	 */
	private static final int PHOTO_REQUEST_DIALOG = 42;

	/**
	 * Request code of the replace-confirmation dialog; onPositiveButtonClicked boxes its int
	 * argument and compares by value with equals.
	 */
	protected final static Integer DIALOG_SAVE_SURE = 1;

	private final static float DEFAULT_IMAGE_BUTTON_WIDTH = 115f;
	private final static float DEFAULT_IMAGE_BUTTON_HEIGHT = 115f;

	/**
	 * Bound by ButterKnife in onCreateView, bound again by TaxiPermitFragment_.onViewChanged, and
	 * cleared in onDestroy.
	 */
	LinearLayout topScrollView;
	ImageView permitImageButton;
	LinearLayout saveButton;

	LayoutInflater layoutInflater;
	TaxiBaseActivity parentActivity;
	
	ProgressDialog photoUploadProgressDialog;
	Animation alphaAnimation;
	Context context;

	// maximális képméret a kijelzőhöz igazítva
	int maxWidth = 0;
	int maxHeight = 0;

	View mRootView;
	InputMethodManager inputMethodManager;
	boolean FIRST_START = true;
	Picture picture;
	/**
	 * True once a permit picture is shown, either from the server or restored from saved state;
	 * together with PICTURE_UPLOAD_NEEDED it makes saving ask before replacing it.
	 */
	boolean PICTURE_DOWNLOADED = false;
	/**
	 * Set when picture holds new bytes, after a crop or a state restore, and cleared when a
	 * PERMITADD reply arrives; while it is set, processGetPermitResponse does not load the server
	 * image over the local one.
	 */
	boolean PICTURE_UPLOAD_NEEDED = false;

	/**
	 * Output location handed to the camera in onListItemSelected and read back when the CAMERA
	 * result arrives.
	 */
	Uri imageUri;
	
	/**
	 * Bundle key under which onSaveInstanceState stores the picture bytes and onActivityCreated
	 * reads them back.
	 */
	private static final String SAVED_BUNDLE_IMAGE = "aaa";

	/**
	 * Hook called by TaxiPermitFragment_ after it rebinds the views; it does nothing here.
	 */
	void afterViews() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it picture, the flags and imageUri, across activity
		// recreation such as a rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters are not resolved against
		// container.
		mRootView = inflater.inflate(R.layout.fragment_taxi_permit_profile,
				null);
		// Binds the three view fields through TaxiPermitFragment$$ViewInjector; a missing id
		// throws here.
		ButterKnife.inject(this, mRootView);
		this.layoutInflater = inflater;
		// The application context is used for requests, strings, toasts and the animation, while
		// the activity is kept as parentActivity and must be a TaxiBaseActivity or the cast
		// throws.
		this.context = getActivity().getApplicationContext();
		this.parentActivity = (TaxiBaseActivity) getActivity();
		this.inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the permit on every resume; in TaxiPermitFragment_ the request runs as a
		// background task delayed by 300 ms.
		getData();
	}
	
	// a generált alosztály háttérszálon futtatja
	void getData() {
		if(parentActivity != null || context != null){
			// Sends GETTAXIPERMIT; the reply comes back through onRequestFinished to
			// processGetPermitResponse.
			BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getTaxiPermitRequest(), context, BestTaxiRequestType.GETTAXIPERMIT);
		}
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the picture bytes are saved; onActivityCreated restores them and marks them as
		// waiting for upload.
		if(picture.getBinaryData() != null)
			outState.putByteArray(SAVED_BUNDLE_IMAGE, picture.getBinaryData());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets the bound view fields back to null through the injector's reset.
		ButterKnife.reset(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// picture bean létrehozása
		this.picture = new Picture();

		// Played on the save button; the upload decision runs when this animation ends (see
		// saveOnClick).
		alphaAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_alpha);

		permitImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OnClickHelper.occupy gates the tap; when it returns false the click is ignored.
				if (OnClickHelper.occupy()) {

					final String[] items = {
							context.getString(R.string.camera),
							context.getString(R.string.gallery) };

					// The chosen row comes back to onListItemSelected: position 0 is the camera
					// and 1 the gallery, matching the order of items.
					ListPickerDialogFragment.show(
							parentActivity,
							TaxiPermitFragment.this,
							TaxiPermitFragment.PHOTO_REQUEST_DIALOG,
							context.getString(R.string.picture_choice), items);

				}
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnClickHelper.occupy())
					saveOnClick(v);

			}
		});

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// Caps the image size to the screen: landscape allows 40% of the height and portrait 50%,
		// both 80% of the width; for example, a 1080x1920 portrait display gives maxHeight 960 and
		// maxWidth 864.
		if (display.getWidth() > display.getHeight()) {
			maxHeight = (int) (display.getHeight() * 0.4);
			maxWidth = (int) (display.getWidth() * 0.8);
		} else {
			maxHeight = (int) (display.getHeight() * 0.5);
			maxWidth = (int) (display.getWidth() * 0.8);
		}

		// The ImageView applies maxWidth and maxHeight only while adjustViewBounds is on, so it is
		// set first.
		permitImageButton.setAdjustViewBounds(true);
		permitImageButton.setMaxHeight(maxHeight);
		permitImageButton.setMaxWidth(maxWidth);


			
			// Restored bytes count as unsaved: both flags are set, so pressing save asks before
			// replacing the server picture.
			if (savedInstanceState != null
					&& savedInstanceState.containsKey(SAVED_BUNDLE_IMAGE)) {
				try {
					picture.setBinaryData(savedInstanceState
							.getByteArray(SAVED_BUNDLE_IMAGE));
					permitImageButton.setImageBitmap(ImageUtil
							.byteToBitmap(picture.getBinaryData()));

					PICTURE_DOWNLOADED = true;
					PICTURE_UPLOAD_NEEDED = true;
				} catch (Exception e) {
					// ha picture megtolése nem sikerül, akkor default képet
					// nezunk
				}
			}
		
		topScrollView.requestFocus();
		// Shows the progress state until the GETTAXIPERMIT reply or an activity result calls
		// setContentShown(true).
		setContentShown(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap bitmap;
		// RequestCode.get turns the int back into the enum; the camera and gallery codes come from
		// onListItemSelected.
		switch (RequestCode.get(requestCode)) {
		case CAMERA:

			// Reads the photo the camera wrote to imageUri, and the crop dialog then opens on a
			// temp copy rather than on that file.
			if (resultCode == Activity.RESULT_OK) {
				// kép downsample-lése, hogy kevesebb memóriát egyen, 
				bitmap = ImageUtil.decodeSampledBitmapFromUri(imageUri,
						1024, 768, getActivity());
				// elmentem temp fájként a képet
				File tempPic = ImageUtil.saveTempBitmap(bitmap);
				
				// vágás indítása
				ImageCropperDialogFragment.show(getActivity(), this,
						ImageCropperDialogFragment.IMAGE_CROP_DIALOG_CODE, Uri.fromFile(tempPic));
			}
			break;

		case GALLERY:

			if (resultCode == Activity.RESULT_OK) {

				// A gallery result gives the picked image's URI directly, so it is cropped without
				// downsampling or a temp copy.
				Uri currImageURI = data.getData();
				
				// vágás indítása
				ImageCropperDialogFragment.show(getActivity(), this,
						ImageCropperDialogFragment.IMAGE_CROP_DIALOG_CODE, currImageURI, null, null);
			}

			break;
		case CROPIMAGE:

			if (resultCode == Activity.RESULT_OK) {
				// The cropped image arrives as a Bitmap parcel in the "data" extra, and this
				// branch then does the same as onImageCropped.
				bitmap = data.getParcelableExtra("data");


				// hibakezelés nincs picture-nál
				setPictureImage(this.picture, bitmap);
				PICTURE_UPLOAD_NEEDED = true;
				// a képet a gombra is kirakja

				permitImageButton.setImageBitmap(bitmap);

				break;
			}

			break;
		}
		// Runs after handled and cancelled results alike, ending the progress state started in
		// onActivityCreated.
		setContentShown(true);
	}

	/**
	 * Encodes the bitmap with ImageUtil.Bitmap2Bytes into this.picture; if encoding throws, the
	 * trace is printed and the previous bytes stay.
	 */
	private void setPictureImage(Picture picture, Bitmap bitmap) {
		try {
			this.picture.setBinaryData(ImageUtil.Bitmap2Bytes(bitmap));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestFinished(BestTaxiRequestType requestType,
			JsonObject response) {
		// Handles only the two request types this fragment sends; a null type or any other type is
		// ignored.
		if (requestType != null) {
			switch (requestType) {
			case PERMITADD:
				processPermitAddResponse(response);
				break;

			case GETTAXIPERMIT:
				processGetPermitResponse(response);
				break;
			}
		}
	}
	
	/**
	 * Reads response.permit.picture as an int id; a JSON null permit or picture leaves the current
	 * image in place. For example, {"permit":{"picture":7}} loads the picture URL for id 7 into
	 * the button unless a local image is waiting to upload.
	 */
	private void processGetPermitResponse(JsonObject response) {

		if(response != null){
			Integer permitPictureId = null;
			try {
				JsonObject permit = response.get("permit").isJsonNull() ? null :response.get("permit").getAsJsonObject();
				
				if(permit != null && !permit.isJsonNull()){
					if(!permit.get("picture").isJsonNull())
						permitPictureId = permit.get("picture").getAsInt();
				}
				
				// A pending local image wins over the server copy, so this refresh does not
				// overwrite a fresh crop.
				if(permitPictureId != null && !PICTURE_UPLOAD_NEEDED){
					parentActivity.getImageLoader().displayImage(BestTaxiRequestUrlFactory.getInstance(context).getPictureUrl(permitPictureId),
							permitImageButton);
					PICTURE_DOWNLOADED = true;
					PICTURE_UPLOAD_NEEDED = false;

				}
				topScrollView.requestFocus();
				setContentShown(true);
							
				
			} catch (Exception e) {
				// Any parsing failure, such as a missing "permit" key making get return null,
				// prints the trace and sends GETTAXIPERMIT again.
				e.printStackTrace();
				getData();
			}
		}
		
	}

	/**
	 * Closes the upload dialog; then, for a non-null reply, it re-fetches the permit and clears
	 * PICTURE_UPLOAD_NEEDED whether "saved" is true or false, and only the toast differs.
	 */
	private void processPermitAddResponse(JsonObject response) {
		if(photoUploadProgressDialog != null)
			photoUploadProgressDialog.dismiss();
		
		if (response != null) {
			boolean saved = response.get("saved").getAsBoolean();
			BestTaxiRequestHandlerUtil.executeRequest(
					BestTaxiRequestFactory.getRequestFactory(context).getTaxiPermitRequest(), context,
					BestTaxiRequestType.GETTAXIPERMIT);
			PICTURE_UPLOAD_NEEDED = false;
			if (saved) {
				ToastHelper.showToast(R.string.saved, context);
			} else {
				ToastHelper.showToast(R.string.error_occured, context);
			}
		}
	}

	@Override
	public void onListItemSelected(String itemName, int pos, Integer dialogCode) {

		
		// 0 == camera, 1 == gallery

		switch (pos) {
		// Camera: a new file URI is kept in imageUri and passed as EXTRA_OUTPUT, so the camera
		// writes the full image there for the CAMERA branch.
		case 0:
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

			imageUri = MediaHelper.getOutputMediaFileUri(MediaHelper.MEDIA_TYPE_IMAGE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					imageUri);
			startActivityForResult(intent,
					RequestCode.CAMERA.toInt());
			break;

		case 1:
			// Gallery: ACTION_PICK over external images, and the chosen URI arrives as
			// data.getData() in the GALLERY branch.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					RequestCode.GALLERY.toInt());
			break;

		}

	}

	@Override
	public void onListPickerCancelled() {

	}

	/**
	 * Callback from the crop dialog: stores the bytes, marks them for upload and shows them, just
	 * like the CROPIMAGE result.
	 */
	@Override
	public void onImageCropped(Bitmap bitmap) {

		// hibakezelés nincs picture-nál
		setPictureImage(this.picture, bitmap);
		PICTURE_UPLOAD_NEEDED = true;
		// a képet a gombra is kirakja

		permitImageButton.setImageBitmap(bitmap);

	}

	/**
	 * The upload decision waits for the button's alpha animation to end. With no pending image
	 * nothing happens; if a shown picture would be replaced, a yes/no dialog asks first and
	 * onPositiveButtonClicked uploads. Otherwise PERMITADD is sent at once with a progress dialog,
	 * and the listener is replaced on each click because the animation object is shared.
	 */
	private void saveOnClick(final View view) {

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				if (PICTURE_UPLOAD_NEEDED) {

					if (PICTURE_DOWNLOADED) {
						SimpleDialogFragment.createBuilder(getActivity(),
								getFragmentManager())
								.setMessage(R.string.tax_permit_save_sure)
								.setTargetFragment(TaxiPermitFragment.this, DIALOG_SAVE_SURE)
								.setPositiveButtonText(R.string.yes).setNegativeButtonText(R.string.no).show();
					} else {
						BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory
								.getRequestFactory(context).getPermitAddRequest(TaxiPermitFragment.this.picture), context,
								BestTaxiRequestType.PERMITADD);
						// This dialog is dismissed in processPermitAddResponse when the reply
						// arrives.
						photoUploadProgressDialog = ProgressDialogHelper.getPhotoProgressDialog(getActivity(), R.string.uploading_picture);
						photoUploadProgressDialog.show();
					}
				}
				
			}
		});

		view.startAnimation(alphaAnimation);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only a yes on the save confirmation uploads; no and neutral do nothing, so the image
		// stays pending.
		if (DIALOG_SAVE_SURE.equals(requestCode)) {

			BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory
					.getRequestFactory(context).getPermitAddRequest(picture), context,
					BestTaxiRequestType.PERMITADD);
			photoUploadProgressDialog = ProgressDialogHelper.getPhotoProgressDialog(getActivity(), R.string.uploading_picture);
			photoUploadProgressDialog.show();
		}

	}

	/**
	 * Returns null here; TaxiPermitFragment_ overrides it to search the inflated root.
	 */
	@Override
	public View findViewById(int id) {
		return null;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change only re-requests the permit through populateViewForOrientation,
		// and no layout is inflated again.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		getData();
	}

}
