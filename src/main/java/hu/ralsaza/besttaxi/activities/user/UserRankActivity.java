/*
 * A screen where the user rates a finished ride and can also add its taxi to favorites or to the
 * blocked list. onCreate reads the route from the intent extra and fills the header views from its
 * date, addresses, driver name, car and profile picture. It then wires three buttons, each of
 * which does something only when OnClickHelper.occupy() returns true. The rate button plays an
 * alpha animation, and when the animation ends it sends a Rank request, but only if all four
 * rating bars are above zero. Server replies come back through onRequestFinished, which picks a
 * toast by request type and closes the screen after a successful rating.
 */
package hu.ralsaza.besttaxi.activities.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralsaza.besttaxi.util.C;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.entities.Rank;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.EditTextHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

import java.text.SimpleDateFormat;

@SuppressLint("NewApi")
public class UserRankActivity extends BaseActivity {

	TextView 		routeDateTextView;
	TextView 		routeTaxiNameTextView;
	TextView		routeCarTextView;
	TextView 		routeStartTextView;
	TextView 		routeEndTextView;
	
	LinearLayout	rateButton;
	
	/** tiltás / kedvencek gombok **/
	LinearLayout		toDenyButton, toFavoritesButton;
	
	/** értékelések állapotai **/
	SizeableRatingBar		speedRateBar, 		// 	SEBESSÉG	
							accuracyRateBar, 	// 	PONTOSSÁG
							kindessRateBar, 	// 	UDVARIASSÁG
							carRateBar; 		//	AUTÓ ÁLLAPOT

	ImageView		taxiImageView;
	
	EditText		commentEditText;
	
	Context context;
	
	Animation alphaAnimation;
	
	/**
	 * Formats the route's start date for the header. It uses the same pattern as the Gson date
	 * format set in onCreate.
	 */
	SimpleDateFormat resFormatter ;
	
	Gson gson;
	
	// útvonal ami alapján az értékelés történik
	Route routeToBeRanked;

	/**
	 * Bundle keys for the four ratings. They are written in onSaveInstanceState and read back at
	 * the end of onCreate.
	 */
	private static String SPEED_RATING_ARGS = "speed";
	private static String ACCURACY_RATING_ARGS = "accuracy";
	private static String CAR_RATING_ARGS = "car";
	private static String KINDNESS_RATING_ARGS = "kindness";
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_user_rank);
        
		routeDateTextView = (TextView)findViewById(R.id.userRankDateTextView);
		routeTaxiNameTextView = (TextView)findViewById(R.id.userRankTaxiNameTextView);
		routeCarTextView = (TextView)findViewById(R.id.userRankTaxiCarTextView);
		routeStartTextView = (TextView)findViewById(R.id.userRankRouteStartTextView);
		routeEndTextView = (TextView)findViewById(R.id.userRankRouteEndTextView);
		
		speedRateBar = (SizeableRatingBar)findViewById(R.id.userRankSpeedRateBar);
		accuracyRateBar = (SizeableRatingBar)findViewById(R.id.userRankAccuracyRateBar);
		kindessRateBar = (SizeableRatingBar)findViewById(R.id.userRankKindnessRateBar);
		carRateBar = (SizeableRatingBar)findViewById(R.id.userRankCarRateBar);
		
		taxiImageView = (ImageView)findViewById(R.id.userRankTaxiImageView);
		
		commentEditText = (EditText)findViewById(R.id.userRankComment);
		
		rateButton = (LinearLayout)findViewById(R.id.userRankButton);
		
		toDenyButton = (LinearLayout)findViewById(R.id.userTaxiToDenyButton);
		toFavoritesButton = (LinearLayout)findViewById(R.id.userTaxiToFavoritesButton);
		
		// Keeps the soft keyboard closed when the screen opens, even though the comment field
		// could take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		alphaAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha);
		
		resFormatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
		gson = new GsonBuilder().setDateFormat("yyyy.MM.dd HH:mm:ss").create();
		
		// This application context is shared by the request factory, request execution and the
		// toasts below.
		context = getApplicationContext();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Everything after this reads routeToBeRanked, so opening the screen requires the
		// "routeToBeRanked" parcelable extra.
		if(getIntent().getParcelableExtra("routeToBeRanked") != null)
		routeToBeRanked = getIntent().getParcelableExtra("routeToBeRanked");

		// szoftveres rajzolás az értékelő sávokhoz
		if (Build.VERSION.SDK_INT > 11) {
			speedRateBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			accuracyRateBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			kindessRateBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			carRateBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if(routeToBeRanked.getTaxiAccount().getAccount().getProfilePic() != null){
			// taxisofőr képének betöltése
			String profilePicUrl =
					BestTaxiRequestUrlFactory.getInstance(context).getPictureUrl(
					routeToBeRanked.getTaxiAccount().getAccount().getProfilePic().getImageId());
			// The URL is built from the picture's image id by the URL factory. The inherited
			// imageLoader then shows the picture in taxiImageView.
			imageLoader.displayImage(profilePicUrl, taxiImageView);
		}
		
		routeDateTextView.setText(resFormatter.format(routeToBeRanked.getStartDate()));
		routeStartTextView.setText(routeToBeRanked.getStartAddress().getFullAddress());
		
		// When the route has no end address, a placeholder text is set and the view is hidden.
		if(routeToBeRanked.getEndAddress() != null)
			routeEndTextView.setText(routeToBeRanked.getEndAddress().getFullAddress());
		else{
			routeEndTextView.setText("Nem volt végcél meghatározva!");
			routeEndTextView.setVisibility(View.INVISIBLE);
		}
		
		routeEndTextView.setVisibility(View.INVISIBLE);
		
		// The name and car are filled only when present; otherwise the layout's default text
		// stays.
		if(routeToBeRanked.getTaxiAccount().getAccount() != null && routeToBeRanked.getTaxiAccount().getAccount().getName() != null)
			routeTaxiNameTextView.setText(routeToBeRanked.getTaxiAccount().getAccount().getName());
		
		if(routeToBeRanked.getTaxiAccount().getCar() != null)
			routeCarTextView.setText(routeToBeRanked.getTaxiAccount().getCar().toFullCarString());

		// hozzáadja a kiválasztott tax -  kedvencek közé
		toFavoritesButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The favorites request is sent only when occupy() returns true; otherwise the
				// click is ignored. The reply arrives in onRequestFinished as TAXI2FAVORITES.
				if(OnClickHelper.occupy()){
					BestTaxiRequestHandlerUtil.executeRequest(
							BestTaxiRequestFactory.getRequestFactory(context).getAddTaxiAccountTOFavoritesRequest(routeToBeRanked.getTaxiAccount()), context, BestTaxiRequestType.TAXI2FAVORITES);
				}
			}
		});
		
		// hozzá adja a taxit a tiltott tax listához
		toDenyButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(OnClickHelper.occupy()){
					// The reply arrives in onRequestFinished as ADDBLOCKEDTAXI.
					BestTaxiRequestHandlerUtil.executeRequest(
							BestTaxiRequestFactory.getRequestFactory(context).getAddTaxiAccountToBlockedRequest(routeToBeRanked.getTaxiAccount()), context, BestTaxiRequestType.ADDBLOCKEDTAXI);
				}
			}
		});
		
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				
				if(OnClickHelper.occupy()){
					// A new listener replaces the previous one on the shared animation at each
					// accepted click. Because of this, the ratings are read only when the fade
					// ends, not at the moment of the tap.
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override public void onAnimationStart(Animation animation) {}
						@Override public void onAnimationRepeat(Animation animation) {}
						// Each rating is cast to int before the check. For example, speed 3.0,
						// accuracy 4.0, kindness 0.5 and car 5.0 gives kindness 0, so the
						// rank_missing_error toast is shown and nothing is sent.
						@Override public void onAnimationEnd(Animation animation) {
				            
							// értékelő elemek meglétének ellenörzése
							if((int)speedRateBar.getRating() > 0 && (int)accuracyRateBar.getRating() > 0 && (int)kindessRateBar.getRating() > 0 && (int)carRateBar.getRating() > 0){
								
								// objektum összeállítás
								Rank newRank = new Rank();
								
								// értékelő elemek hozzáadása
								newRank.setCar((int)carRateBar.getRating());
								newRank.setAccuracy((int)accuracyRateBar.getRating());
								newRank.setFriendliness((int)kindessRateBar.getRating());
								newRank.setSpeed((int)speedRateBar.getRating());
								// The whole route is attached, so the Rank carries the ride it
								// refers to.
								newRank.setRankedRoute(routeToBeRanked);
								// The comment is optional; when the field is empty, the Rank's
								// comment is left unset.
								if (!EditTextHelper.isEditTextEmpty(commentEditText)) {
									newRank.setComment(commentEditText.getText().toString());
								}
					            
					            // The reply arrives in onRequestFinished as ROUTERANK.
					            BestTaxiRequestHandlerUtil.executeRequest(
										BestTaxiRequestFactory.getRequestFactory(context).getRouteRankRequest(newRank), context, BestTaxiRequestType.ROUTERANK);
							
							}else
								ToastHelper.showToast(R.string.rank_missing_error, context);
							
						}
					});
					v.startAnimation(alphaAnimation);
				}
			}
		});
		
		// Restores ratings stored by onSaveInstanceState. A missing key reads as 0, which leaves
		// that bar unrated.
		if(savedInstanceState != null){
			speedRateBar.setRating(savedInstanceState.getInt(SPEED_RATING_ARGS));
			accuracyRateBar.setRating(savedInstanceState.getInt(ACCURACY_RATING_ARGS));
			kindessRateBar.setRating(savedInstanceState.getInt(KINDNESS_RATING_ARGS));
			carRateBar.setRating(savedInstanceState.getInt(CAR_RATING_ARGS));
		}

    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Ratings are truncated to int when stored, so a fractional value such as 3.5 comes back
		// as 3 after recreation.
		outState.putInt(CAR_RATING_ARGS, (int)carRateBar.getRating());
		outState.putInt(ACCURACY_RATING_ARGS, (int)accuracyRateBar.getRating());
		outState.putInt(KINDNESS_RATING_ARGS, (int)kindessRateBar.getRating());
		outState.putInt(SPEED_RATING_ARGS, (int)speedRateBar.getRating());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * This override and the next one have empty bodies, so disabling or enabling layout elements
	 * has no effect on this screen.
	 */
	@Override
	public void disableAllLayoutElement() {
		
	}
	
	@Override
	public void enableAllLayoutElement() {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The action-bar home arrow, enabled in onCreate, closes the screen.
	    if (item.getItemId() == android.R.id.home) {
	        this.finish();
	        return true;
	    } else {
	        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRequestFinished(BestTaxiRequestType requestType, JsonObject result) {
		// kedvenchez adás
		if(BestTaxiRequestType.TAXI2FAVORITES.equals(requestType)){
			// When saved is false, any cause is shown as a duplicate favorite; with no cause, a
			// generic not-saved toast is shown.
			if(result.get("saved").getAsBoolean()){
				ToastHelper.showToast(R.string.saved, getApplicationContext());
			}else{
				if(result.get("cause") != null)
					ToastHelper.showToast(R.string.duplicate_taxiaccount, getApplicationContext());
				else
					ToastHelper.showToast(R.string.not_saved, getApplicationContext());
			}
		}
		// tiltott taxik közé adás
		if(BestTaxiRequestType.ADDBLOCKEDTAXI.equals(requestType)){
			if(result.get("saved").getAsBoolean()){
				ToastHelper.showToast(R.string.taxi_added_to_blocked, getApplicationContext());
			}else{
				// Only a cause equal to BLOCKED, in any letter case because of toUpperCase,
				// produces a toast. Any other cause shows nothing, and a missing cause shows the
				// generic error.
				if(result.get("cause") != null){
					if(result.get("cause").getAsString().toUpperCase().equals("BLOCKED"))
						ToastHelper.showToast(R.string.duplicate_blocked_taxiaccount, getApplicationContext());
				}else{
					ToastHelper.showToast(R.string.error_happened, getApplicationContext());
				}
					
			}
		}
		
		// útvonal értékelése requestjének eredménye
		if(BestTaxiRequestType.ROUTERANK.equals(requestType)){
			// A missing saved field is reported as a server error. Only saved=true shows the
			// success toast and closes the screen; saved=false keeps it open so the user can try
			// again.
			if(result.get("saved") != null){
				if(result.get("saved").getAsBoolean()){
					ToastHelper.showToast(R.string.rank_success, context);
					this.finish();
				}else{
					ToastHelper.showToast(R.string.rank_error, context);
				}
			}else{
				ToastHelper.showToast(R.string.server_error, context);
			}
		}
		// The base handling runs after this screen's toasts, for every request type.
		super.onRequestFinished(requestType, result);
	}
	
}
