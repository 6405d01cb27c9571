/*
 * Screen for rating a route's user. It reads the route from the intent and fills in the start
 * date, addresses, the user's name and photo. The user then picks a star rating and can add a
 * comment. The rank button sends a ROUTERANK request built from those inputs. The reply comes back
 * through onRequestFinished, which shows the outcome and closes the screen on success.
 */
package hu.ralsaza.besttaxi.activities.taxi;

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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.R;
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

public class TaxiRankActivity extends TaxiBaseActivity {
	/**
	 * Application context, set in onCreate and used for toasts, the request factory and the URL
	 * factory.
	 */
	Context context;

	Gson gson;
	/**
	 * Formats the route's start date as year.month.day hour:minute:second on a 24-hour clock.
	 */
	SimpleDateFormat resFormatter;

	Route routeToBeRanked;

	Animation alphaAnimation;

	@InjectView(R.id.userImageImageView) ImageView profileImageView;
	@InjectView(R.id.userNameTextView) TextView rankDateTextView;
	@InjectView(R.id.userProfSuccessOrderCount) TextView userNameTextView;
	@InjectView(R.id.userProfNotAppearedCount) TextView routeStartTextView;
	@InjectView(R.id.userProfCancelledCount) TextView routeEndTextView;
	@InjectView(R.id.taxiUserRankRateBar) SizeableRatingBar userRateBar;
	@InjectView(R.id.taxiRankButton) LinearLayout taxiRateButton;
	@InjectView(R.id.taxiRankComment) EditText taxiRankCommentEditText;

    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_taxi_rank);

		// Must follow setContentView, because the views are looked up in the inflated layout and a
		// missing one makes the injection throw.
		ButterKnife.inject(this);

		alphaAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha);

		// The route is required: the lines below dereference routeToBeRanked with no null check.
		if (getIntent().getParcelableExtra("routeToBeRanked") != null) {
			routeToBeRanked = getIntent().getParcelableExtra("routeToBeRanked");
		}

        // setLayerType exists from API 11, so the call is guarded by the SDK level; when it runs,
        // the rating bar is drawn in a software layer.
        if (Build.VERSION.SDK_INT > 11) {
            userRateBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

		resFormatter = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
		gson = new GsonBuilder()
				.setDateFormat("yyyy.MM.dd HH:mm:ss")
				.create();

		context = getApplicationContext();

		rankDateTextView.setText(resFormatter.format(routeToBeRanked.getStartDate()));

		// A missing start address leaves the start line empty, while a missing end address shows a
		// placeholder string.
		if (routeToBeRanked.getStartAddress() != null) {
	    	routeStartTextView.setText(routeToBeRanked.getStartAddress().getShortAddress());
		} else {
	    	routeStartTextView.setText("");
		}

		if (routeToBeRanked.getEndAddress() != null) {
			routeEndTextView.setText(routeToBeRanked.getEndAddress().getShortAddress());
		} else {
			routeEndTextView.setText(getString(R.string.no_endaddress_added));
		}

		// The end-address view is hidden, so the text set above does not appear.
		routeEndTextView.setVisibility(View.GONE);

		// The name is set only when both the account and its name exist; otherwise the view keeps
		// its layout text.
		if (routeToBeRanked.getUserAccount() != null && routeToBeRanked.getUserAccount().getName() != null) {
			userNameTextView.setText(routeToBeRanked.getUserAccount().getName());
		}

		
		if (routeToBeRanked.getUserAccount() != null && routeToBeRanked.getUserAccount().getProfilePic() != null) {
			// The picture URL is built from the profile picture's image id, and the inherited
			// imageLoader loads it into the view.
			String imageUrl = BestTaxiRequestUrlFactory.getInstance(context).getPictureUrl(routeToBeRanked.getUserAccount().getProfilePic().getImageId());

			imageLoader.displayImage(imageUrl, profileImageView);
		}

		taxiRateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click is handled only when OnClickHelper.occupy returns true.
				if (OnClickHelper.occupy()) {

					// The rating is truncated to an int, so 0.5 counts as no rating and shows the
					// error toast, while 3.5 is sent as 3.
					if ((int) userRateBar.getRating() > 0) {
						Rank rank = new Rank();
						rank.setRank((int) userRateBar.getRating());
						rank.setRankedRoute(routeToBeRanked);

						// The comment is set only when the field has text; otherwise the Rank goes
						// out without one.
						if (!EditTextHelper.isEditTextEmpty(taxiRankCommentEditText)) {
							rank.setComment(taxiRankCommentEditText.getText().toString());
						}

						// The ROUTERANK tag is what onRequestFinished matches to handle this
						// reply.
						BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getRouteRankRequest(rank),
								context, BestTaxiRequestType.ROUTERANK);
					} else {
						ToastHelper.showToast(R.string.rank_missing_error, context);
					}
				}
			}
		});
        
        // Starting at zero means the user must pick a rating before a rank is sent.
        userRateBar.setRating(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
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
	public void onRequestFinished(BestTaxiRequestType requestType,
			JsonObject result) {

		if (BestTaxiRequestType.ROUTERANK.equals(requestType)) {
			// A reply without "saved" shows the server error. If saved is true, a success toast
			// appears and the screen closes. If it is false, the rank error is shown.
			if (result.get("saved") != null) {
				if (result.get("saved").getAsBoolean()) {
					ToastHelper.showToast(R.string.rank_success, context);

					finish();
				} else {
					ToastHelper.showToast(R.string.rank_error, context);
				}
			} else {
                ToastHelper.showToast(R.string.server_error, context);
            }
		}

		// Every reply, including ROUTERANK after finish, is also passed to the parent.
		super.onRequestFinished(requestType, result);
	}
}
