/*
 * Shows the profile of one taxi account passed in the launching intent under TAXI_ACCOUNT_ARGS,
 * and lets the user add that taxi to, or remove it from, favorites or blocked taxis. onCreate
 * binds the views, fills them through initViewWithTaxiAccount, reads the modeFavoriteOrBlock and
 * blockOrFavoriteId extras into mode and blockOrFavoriteId, and wires the three buttons. The two
 * action buttons use mode to pick one of four request methods, and each sends its request through
 * BestTaxiRequestHandlerUtil. The answer comes back to onRequestFinished, which shows a toast and,
 * on success, closes the screen for every request except adding to favorites.
 */
package hu.ralsaza.besttaxi.activities.taxi;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.entities.Car;
import hu.ralsaza.besttaxi.entities.FavoriteTaxi;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.ToastHelper;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

import java.text.DecimalFormat;

public class TaxiProfileActivity extends BaseActivity{

    // Bundle args
    public static String TAXI_ACCOUNT_ARGS = "taxiAccount";
    /* ----- Injected views ------ */
    ImageView taxiProfileImageView;
    ImageView taxiCarImageView;
    TextView taxiuserNameTextView;
    TextView taxiuserEmailTextView;
    TextView taxiCarTextView;
    TextView taxiCarLpnTextView;
    TextView taxiUserCarYearTextView;
    TextView taxiUserRanktTextView;
    SizeableRatingBar taxiUserRatingBar;

    // Buttons
    LinearLayout taxiToFavoritesButton;
    LinearLayout taxiToDenyButton;
    LinearLayout closeButton;
    TextView userTaxiDenyButtonTextView;
    TextView userTaxiFavoriteButtonTextView;

    // Content variables
    TaxiAccount currentTaxiAccount;
    /**
     * Read from the modeFavoriteOrBlock extra, and false when that extra is absent. When true, the
     * favorites button removes and the deny button blocks. When false, the favorites button adds
     * and the deny button unblocks.
     */
    private boolean mode;
    /**
     * Server id of the favorite or block entry, used only by the two remove requests. It stays
     * null when the blockOrFavoriteId extra is missing.
     */
    private Integer blockOrFavoriteId;

    /**
     * Application context set in onCreate and used for the URL factory, the request factory,
     * request execution and toasts.
     */
    Context context;

    // Initializes data from TaxiAccount object
    private void initViewWithTaxiAccount(TaxiAccount taxiAccount){
        // The account and its car must be non-null here; only the rank and the two pictures are
        // checked for null below.
        taxiuserNameTextView.setText(taxiAccount.getAccount().getName());
        taxiuserEmailTextView.setText(currentTaxiAccount.getAccount().getEmail());
        taxiCarLpnTextView.setText(taxiAccount.getCar().getLicencePlateNumber());
        taxiUserCarYearTextView.setText(Integer.toString(taxiAccount.getCar().getYear()));
        taxiCarTextView.setText(getCarString(taxiAccount.getCar()));
        DecimalFormat df = new DecimalFormat("##.#");
        // Cleared first so that an account with no rank shows no rank text; its rating bar is then
        // set to 0 in the else branch.
        taxiUserRanktTextView.setText("");
        if( taxiAccount.getAccount().getRank() != null ){

        }
        if( taxiAccount.getAccount().getRank() != null ){
            // The pattern "##.#" keeps at most one decimal, drops a trailing zero and rounds
            // half-even. For example, rank 3.75 with 12 ranks gives the past_ranks label followed
            // by "3.8 (12)", and rank 4.0 gives "4".
            String ranktString = df.format(taxiAccount.getAccount().getRank());
            taxiUserRatingBar.setRating(taxiAccount.getAccount().getRank());
            taxiUserRanktTextView.setText(getString(R.string.past_ranks) + " " + ranktString + " (" + Integer.toString(taxiAccount.getAccount().getRankCount()) + ")");
        }else taxiUserRatingBar.setRating(0);

        // Load car picture from server
        if( taxiAccount.getCar().getCarPicture() != null ){
            // The picture id is turned into a server URL and handed to the activity's image
            // loader. Without a car picture, the image view keeps what the layout gives it.
            String requestUrl = BestTaxiRequestUrlFactory.getInstance(context).getPictureUrl(taxiAccount.getCar().getCarPicture().getImageId());
            getImageLoader().displayImage(requestUrl, taxiCarImageView);
        }

        // Load profile picture from server
        if( taxiAccount.getAccount().getProfilePic() != null ){
            String requestUrl = BestTaxiRequestUrlFactory.getInstance(context).getPictureUrl(taxiAccount.getAccount().getProfilePic().getImageId());
            getImageLoader().displayImage(requestUrl, taxiProfileImageView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject can find and bind the view fields.
        setContentView(R.layout.activity_taxi_profile);
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = getApplicationContext();

        if(Build.VERSION.SDK_INT > 11){
            taxiUserRatingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Without this extra, currentTaxiAccount stays null and the views keep their layout
        // defaults.
        if( getIntent().getParcelableExtra(TAXI_ACCOUNT_ARGS) != null ){
            currentTaxiAccount = getIntent().getParcelableExtra(TAXI_ACCOUNT_ARGS);
            initViewWithTaxiAccount(currentTaxiAccount);
        }
        if(getIntent().getExtras().containsKey("modeFavoriteOrBlock")) {
            mode=getIntent().getExtras().getBoolean("modeFavoriteOrBlock");
            // Relabels the favorites button for removal when mode is true, and the deny button for
            // unblocking when mode is false.
            if(mode==true)userTaxiFavoriteButtonTextView.setText(getString(R.string.delete_from_favs));
            else userTaxiDenyButtonTextView.setText(getString(R.string.unblock));
        }
        if(getIntent().getExtras().containsKey("blockOrFavoriteId")) {
            // The id may arrive as an int or a long; a long keeps only its low 32 bits. The
            // fallback, for a value that is no number, reads a long and so gives 0.
            try{
                blockOrFavoriteId=((Number)getIntent().getExtras().get("blockOrFavoriteId")).intValue();}
            catch (Exception e){
                blockOrFavoriteId= Long.valueOf(getIntent().getExtras().getLong("blockOrFavoriteId")).intValue();
            }
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        taxiToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With mode false the favorites button adds this taxi; with mode true it removes
                // the favorite entry.
                if(mode==false)taxiToFavorites();
                else removeTaxiFromFavorites();
            }
        });
        taxiToDenyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With mode true the deny button blocks this taxi; with mode false it removes the
                // block entry.
                if(mode==true)taxiToBlockeds();
                else removeTaxiFromBlockeds();
            }
        });

    }

    // User adds taxi to favorites
    private void taxiToFavorites(){
        // Sends the whole current account. The answer returns to onRequestFinished tagged
        // TAXI2FAVORITES.
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAddTaxiAccountTOFavoritesRequest(currentTaxiAccount), context, BestTaxiRequestType.TAXI2FAVORITES);
    }

    // User adds taxi to blocked
    private void taxiToBlockeds(){
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getAddTaxiAccountToBlockedRequest(currentTaxiAccount), context, BestTaxiRequestType.ADDBLOCKEDTAXI);
    }

    // User removes taxi from favorites
    private void removeTaxiFromFavorites(){
        // Needs blockOrFavoriteId set in onCreate. The id is widened to long and wrapped in a
        // FavoriteTaxi.
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getRemoveTaxiAccountFromFavoritesRequest(new FavoriteTaxi(Long.valueOf(blockOrFavoriteId))), context, BestTaxiRequestType.DELETEFAVORITETAXI);
    }

    // User removes taxi from blocked
    private void removeTaxiFromBlockeds(){
        // Passes the block entry id as it is, unlike the favorites removal.
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getRemoveTaxiAccountFromBlockedReqeust(blockOrFavoriteId), context, BestTaxiRequestType.REMOVEBLOCKEDTAXI);
    }


    // Take response after server call
    @Override
    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject response) {

        // For both remove requests, a missing saved field shows nothing. True shows a toast and
        // closes the screen; false shows a server error and keeps the screen open.
        if(BestTaxiRequestType.REMOVEBLOCKEDTAXI.equals(requestType)){
            if( response.get("saved")!= null){
                if(response.get("saved").getAsBoolean()){
                    ToastHelper.showToast(R.string.saved, getApplicationContext());
                    finish();
                }else{
                    ToastHelper.showToast(R.string.server_error, getApplicationContext());
                }

            }
        }
        if(BestTaxiRequestType.DELETEFAVORITETAXI.equals(requestType)){
            if( response.get("saved")!= null){
                if(response.get("saved").getAsBoolean()){
                    ToastHelper.showToast(R.string.saved, getApplicationContext());
                    finish();
                }else{
                    ToastHelper.showToast(R.string.server_error, getApplicationContext());
                }

            }
        }
        // On failure, the duplicate-block message appears only when the upper-cased cause is
        // BLOCKED, and a failure with no cause shows a generic error.
        if( BestTaxiRequestType.ADDBLOCKEDTAXI.equals(requestType)){
            if( response.get("saved").getAsBoolean()){
                ToastHelper.showToast(R.string.taxi_added_to_blocked, getApplicationContext());
                finish();
            }else {
                if(response.get("cause") != null){
                    String cause = response.get("cause").getAsString().toUpperCase();
                    if( cause.equals("BLOCKED")) ToastHelper.showToast(R.string.duplicate_blocked_taxiaccount, getApplicationContext());
                }else ToastHelper.showToast(R.string.error_happened, getApplicationContext());
            }
        }
        // Adding to favorites never closes the screen, and any cause on failure is reported as a
        // duplicate.
        if( BestTaxiRequestType.TAXI2FAVORITES.equals(requestType)){
            if( response.get("saved").getAsBoolean()){
                ToastHelper.showToast(R.string.saved, getApplicationContext());
            }else {
                if(response.get("cause") != null ) ToastHelper.showToast(R.string.duplicate_taxiaccount, getApplicationContext());
                else ToastHelper.showToast(R.string.not_saved, getApplicationContext());
            }
        }
        // The base class handles the response after this screen's own toasts.
        super.onRequestFinished(requestType, response);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ){
            // The action bar up button closes the screen, just as the close button does.
            case android.R.id.home :
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Create car description string from Car object
    private String getCarString(Car car){
        // Builds "brand - type (make)". For example, brand A, type B and make C give "A - B (C)".
        StringBuffer carBuffer = new StringBuffer();
        carBuffer.append(car.getCarBrandString());
        carBuffer.append(" - ");
        carBuffer.append(car.getCarTypeString());
        carBuffer.append(" ("+car.getCarMakeString()+")");
        return carBuffer.toString();
    }

    /**
     * Left empty, so no views change when the base class asks to enable or disable the layout.
     */
    @Override
    public void enableAllLayoutElement() {

    }

    @Override
    public void disableAllLayoutElement() {

    }
}
