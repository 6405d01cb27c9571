/*
 * Receives replies to requests sent for TaxiTrackerService and feeds their result data back to
 * that service. When built with retryParentHandlerCall set, any reply instead re-runs the stored
 * request handler with a fresh BestTaxiRequestListener that has retry off. A failure whose cause
 * carries a 403 starts a login request, paired with a BestTaxiRequestListener that holds the
 * original handler. A 405 opens the alert screen in its unsupported-version mode. The screen
 * helpers act on the application's current activity and do nothing when there is none.
 */
package hu.ralsaza.besttaxi.requests;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.AlertActivity;
import hu.ralsaza.besttaxi.activities.core.AlertActivity_;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;
import hu.ralsaza.besttaxi.activities.login.MainActivity;
import hu.ralsaza.besttaxi.domain.AjaxResult;
import hu.ralsaza.besttaxi.services.TaxiTrackerService;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import org.apache.http.client.HttpResponseException;

/**
 * This class is for handling service requests
 */
public class BestTaxiServiceRequestListener implements RestResponseHandler {

    private Context context;

    /**
     * Handler of the original request; it is re-executed on retry and handed to the login listener
     * after a 403.
     */
    private BestTaxiResponseHandler bestTaxiRequestHandler;

    /**
     * When true, handleHttpResponse ignores the reply's content and only sends the original
     * request again.
     */
    private boolean retryParentHandlerCall;

    /**
     * The callbacks use this stored type, not their own type parameter: it is what the tracker
     * receives, and what is set back onto the original handler before a relogin.
     */
    private BestTaxiRequestType bestTaxiRequestType;

    private TaxiTrackerService tts;

    public BestTaxiServiceRequestListener(Context context, TaxiTrackerService tts,
                                          BestTaxiResponseHandler bestTaxiRequestHandler, boolean retryParentHandlerCall, BestTaxiRequestType bestTaxiRequestType) {
        this.context = context;
        this.bestTaxiRequestHandler = bestTaxiRequestHandler;
        this.retryParentHandlerCall = retryParentHandlerCall;
        this.bestTaxiRequestType = bestTaxiRequestType;
        this.tts = tts;
    }

    public void startRegistrationActivity(){
        // Requires the application object to be a BestTaxiApplication, or the cast throws
        // ClassCastException.
        BaseActivity baseActivity = ((BestTaxiApplication) context.getApplicationContext()).getCurrentActivity();

        if (baseActivity != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(baseActivity, MainActivity.class);
            baseActivity.startActivity(intent);
        }
    }

    public void startErrorActivity(Exception cause,String message){
        BaseActivity baseActivity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();

        if (baseActivity != null) {
            Intent intent = new Intent();
            // A non-null cause replaces the caller's message with the generic error string, so the
            // message argument is shown only when cause is null.
            intent.putExtra("message", cause != null ? context.getString(R.string.error_happened) : message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(baseActivity, AlertActivity_.class);
            baseActivity.startActivity(intent);
            baseActivity.finish();
        }
    }

    private void showErrorCrouton(int messageID) {
        BaseActivity baseActivity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();

        if (baseActivity != null) {
            Style.Builder style = new Style.Builder();
            style.setBackgroundColorValue(Style.holoRedLight);

            Configuration.Builder configuration = new Configuration.Builder();
            // DURATION_INFINITE gives the crouton no timeout, so it stays until something hides
            // it.
            configuration.setDuration(Configuration.DURATION_INFINITE);

            Crouton crouton = Crouton.makeText(baseActivity, messageID, style.build());
            crouton.setConfiguration(configuration.build());
            crouton.show();
        }
    }


    @Override
    public void handleNotLoggedInResponse(RequestParams requestParams, BestTaxiRequestType bestTaxiRequestType) {
        //do nothing here
    }

    @Override
    public void handleHttpResponse(AjaxResult data, BestTaxiRequestType bestTaxiRequestType, Throwable error) {
        if(retryParentHandlerCall) {
            // Built with retry false and the handler's current request type, which the 403 path
            // set back to this listener's stored type before logging in.
            BestTaxiRequestListener rl = new BestTaxiRequestListener(context, bestTaxiRequestHandler, false, bestTaxiRequestHandler.getRequestType());
            BestTaxiRequestHandlerUtil.executeRequest(bestTaxiRequestHandler, rl, context);
        }else{
                // A reply without result data, or one arriving with no context, is dropped without
                // touching the tracker.
                if (data != null && data.getResultData() != null && context != null) {
                    if(tts.getErrorCount() > 0){
                        tts.clearErrorCount();
                    }

                    // A result flagged with limit is kept from onRequestFinished, although the
                    // error count was already cleared above.
                    if (!JsonHelper.getBoolean((JsonObject)data.getResultData(),"limit")){
                        tts.onRequestFinished(this.bestTaxiRequestType, (JsonObject) data.getResultData());
                    }
            }
        }
    }

    @Override
    public void handleNotFoundResponse(BestTaxiRequestType bestTaxiRequestType, Throwable error) {
        // Only an HttpResponseException cause is inspected; BestTaxiResponseHandler wraps the
        // failure in a new Exception, so the status sits on the cause. Other statuses, and a 403
        // with no stored email or social id, are ignored.
        if(error != null && error.getCause() != null && error.getCause() instanceof HttpResponseException) {
            int code = ((HttpResponseException) error.getCause()).getStatusCode();
            if (code == 403 || code == 405) {
                //error 405 means that the client version is not supported
                //error 403 means the user is not logged in anymore
                if(code == 405){
                    startNotSupportedVersionActivity(null, context.getString(R.string.unsupported_version));
                }else {
                    if(SharedPreferencesHelper.getDefaultSocialId(context) != null || SharedPreferencesHelper.getDefaultEmail(context) != null) {
                        // This local handler is the login request; it shadows the field, which
                        // still holds the original request.
                        BestTaxiResponseHandler bestTaxiRequestHandler =
                                BestTaxiRequestFactory.getRequestFactory(context).getLoginRequest();

                        // Puts this listener's stored type back onto the original handler before
                        // that handler is given to the login listener.
                        this.bestTaxiRequestHandler.setRequestType(this.bestTaxiRequestType);
                        BestTaxiRequestHandlerUtil.executeRequest(bestTaxiRequestHandler,
                                new BestTaxiRequestListener(context, this.bestTaxiRequestHandler, true, BestTaxiRequestType.LOGIN), context);
                    }
                }
            }
        }
    }

    public BestTaxiResponseHandler getBestTaxiRequestHandler() {
        return bestTaxiRequestHandler;
    }

    public void setBestTaxiRequestHandler(BestTaxiResponseHandler bestTaxiRequestHandler) {
        this.bestTaxiRequestHandler = bestTaxiRequestHandler;
    }

    private void startNotSupportedVersionActivity(Exception cause, String message){
        BaseActivity baseActivity = ((BestTaxiApplication) context.getApplicationContext()).getCurrentActivity();

        if (baseActivity != null) {
            Intent intent = new Intent();
            // Its one caller passes a null cause, so the unsupported-version text is used as the
            // message.
            intent.putExtra("message", cause != null ? context.getString(R.string.error_happened) : message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(baseActivity, AlertActivity_.class);
            // Same as startErrorActivity apart from this extra, which marks the alert as the
            // unsupported-version case.
            intent.putExtra(AlertActivity.NOT_SUPPORTED_VERSION_ARG,true);
            baseActivity.startActivity(intent);
            baseActivity.finish();
        }
    }
}
