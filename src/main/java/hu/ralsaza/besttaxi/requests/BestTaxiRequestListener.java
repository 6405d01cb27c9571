/*
 * Turns the outcome of one REST request into effects on the application's current activity. These
 * effects are stopping progress, re-enabling the layout, showing persistent red Crouton errors, or
 * handing the JSON result to the activity's onRequestFinished under this listener's own request
 * type. On a 403 while a social id or email is stored, it raises the error count and logs in
 * again. That login uses a listener whose retry flag is true, so the login's success reissues the
 * original handler with a fresh non-retrying listener. A 405 replaces the screen with the
 * unsupported-version alert, and a 403 with no stored identity restarts at MainActivity. A
 * successful result clears the error count and cancels any shown Croutons.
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
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class BestTaxiRequestListener implements RestResponseHandler {

    /**
     * Handler of the request this listener serves; on a retrying listener it is the original
     * request to reissue after login.
     */
    private BestTaxiResponseHandler bestTaxiRequestHandler;

    private Context context;

    /**
     * True only on the listener attached to a re-login; its success path reissues
     * bestTaxiRequestHandler instead of delivering data.
     */
    private boolean retryParentHandlerCall;

    /**
     * Type reported to onRequestFinished; the requestType passed into the callbacks is not used
     * for this.
     */
    private BestTaxiRequestType bestTaxiRequestType;

    public BestTaxiRequestListener(Context context, BestTaxiResponseHandler bestTaxiRequestHandler, boolean retryParentHandlerCall, BestTaxiRequestType bestTaxiRequestType) {
        this.context = context;
        this.bestTaxiRequestHandler = bestTaxiRequestHandler;
        this.retryParentHandlerCall = retryParentHandlerCall;
        this.bestTaxiRequestType = bestTaxiRequestType;
    }

    /**
     * Clears the task and restarts at MainActivity; the current activity is dereferenced
     * unchecked, so callers must ensure it is not null, as the 403 branch does.
     */
    public void startRegistrationActivity() {
        BaseActivity activity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);

    }

    /**
     * Shows the generic error_happened text whatever the cause; with DURATION_INFINITE it stays
     * until cancelled, as the success path does.
     */
    private void showErrorCrouton(Exception cause) {
        BaseActivity currentActivity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
        if (currentActivity != null) {
            String message = context.getString(R.string.error_happened);
            Style style = new Style.Builder().setBackgroundColorValue(Style.holoRedLight).build();
            Configuration configuration = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();

            Crouton.makeText(currentActivity, message, style).setConfiguration(configuration).show();
        }
    }

    private void showErrorCrouton(Throwable cause) {
        BaseActivity currentActivity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
        if (currentActivity != null) {
            String message = context.getString(R.string.error_happened);
            Style style = new Style.Builder().setBackgroundColorValue(Style.holoRedLight).build();
            Configuration configuration = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();

            Crouton.makeText(currentActivity, message, style).setConfiguration(configuration).show();
        }
    }

    private void showErrorCrouton(String message) {
        BaseActivity currentActivity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
        if (currentActivity != null) {
            Style style = new Style.Builder().setBackgroundColorValue(Style.holoRedLight).build();
            Configuration configuration = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();

            Crouton.makeText(currentActivity, message, style).setConfiguration(configuration).show();
        }
    }

    /**
     * Resolves the resource id through the context at show time.
     */
    private void showErrorCrouton(int messageResourceId) {
        BaseActivity currentActivity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
        if (currentActivity != null) {
            Style style = new Style.Builder().setBackgroundColorValue(Style.holoRedLight).build();
            Configuration configuration = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();

            Crouton.makeText(currentActivity, context.getString(messageResourceId), style).setConfiguration(configuration).show();
        }
    }

    /**
     * The "message" extra gets the generic error text when a cause is given and the passed message
     * only when cause is null; the current activity is finished so the alert replaces it.
     */
    public void startNotSupportedVersionActivity(Exception cause, String message){
        BaseActivity activity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
        if (activity != null) {
            Intent notSupportedIntent = new Intent();
            notSupportedIntent.putExtra("message", cause != null ? context.getString(R.string.error_happened) : message);
            notSupportedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notSupportedIntent.setClass(activity, AlertActivity_.class);
            notSupportedIntent.putExtra(AlertActivity.NOT_SUPPORTED_VERSION_ARG, true);
            activity.startActivity(notSupportedIntent);
            activity.finish();
        }
    }

    /**
     * Always undoes the progress indicator and layout disabling from executeRequest first, so the
     * screen is usable whatever error follows; a null cause stops here with no message.
     */
    @Override
    public void handleNotFoundResponse(BestTaxiRequestType requestType, Throwable cause) {
        BaseActivity currentActivity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.stopIntederminateProgress();
            currentActivity.enableAllLayoutElement();
        }

        if (cause != null) {

            if (cause.getCause() != null) {
                // Only an HttpResponseException wrapped as the cause is inspected for a status;
                // any other failure shows the generic error.
                if (cause.getCause() instanceof HttpResponseException) {
                    HttpResponseException responseException = (HttpResponseException) cause.getCause();

                    // Only 403 and 405 get special handling; any other HTTP status falls through
                    // to the error Crouton.
                    if (responseException.getStatusCode() == HttpStatus.SC_FORBIDDEN || responseException.getStatusCode() == HttpStatus.SC_METHOD_NOT_ALLOWED) {
                        if (responseException.getStatusCode() == HttpStatus.SC_METHOD_NOT_ALLOWED){
                            startNotSupportedVersionActivity((Exception) cause, context.getString(R.string.unsupported_version));
                        } else if (responseException.getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                            // No stored social id and no stored email means there is nothing to
                            // log in with, so the user is sent back to MainActivity.
                            if (SharedPreferencesHelper.getDefaultSocialId(context) == null &&
                                    SharedPreferencesHelper.getDefaultEmail(context) == null){
                                if (currentActivity != null){
                                    startRegistrationActivity();
                                }
                            } else {
                                BestTaxiApplication application = (BestTaxiApplication) context.getApplicationContext();
                                application.incrementErrorCount();

                                BestTaxiRequestFactory requestFactory = BestTaxiRequestFactory.getRequestFactory(context);
                                BestTaxiResponseHandler requestHandler = requestFactory.getLoginRequest();

                                // Stores the original type on the handler so the retrying listener
                                // can read it back with getRequestType when it reissues the
                                // request.
                                bestTaxiRequestHandler.setRequestType(bestTaxiRequestType);

                                // log in again; the listener retries the failed request afterwards
                                BestTaxiRequestHandlerUtil.executeRequest(requestHandler, new BestTaxiRequestListener(context, bestTaxiRequestHandler, true, BestTaxiRequestType.LOGIN), context);

                                return;
                            }
                        }
                    } else if (currentActivity != null) {
                        showErrorCrouton(cause);
                    }
                } else {
                    if (currentActivity != null) {
                        showErrorCrouton(cause);
                    }
                }
            } else {
                if (currentActivity != null) {
                    showErrorCrouton(cause);
                }
            }
        }
    }

    @Override
    public void handleNotLoggedInResponse(RequestParams requestParams, BestTaxiRequestType requestType) {
    }


    /**
     * On a retrying listener the login result itself is ignored; the reissued request gets a
     * listener with retry false, so a second 403 starts one more login rather than looping inside
     * this call.
     */
    @Override
    public void handleHttpResponse(final AjaxResult ajaxResult, BestTaxiRequestType requestType, Throwable cause) {
        if (retryParentHandlerCall){
            BestTaxiRequestListener requestListener = new BestTaxiRequestListener(context, bestTaxiRequestHandler, false, bestTaxiRequestHandler.getRequestType());
            BestTaxiRequestHandlerUtil.executeRequest(bestTaxiRequestHandler, requestListener, context);
        } else {
            BaseActivity currentActivity = ((BestTaxiApplication) context.getApplicationContext()).getCurrentActivity();

            if (currentActivity != null) {
                currentActivity.stopIntederminateProgress();
            }

            // Without result data, or without a current activity, only progress is stopped and
            // nothing is delivered.
            if (ajaxResult != null) {
                if (ajaxResult.getResultData() != null) {
                    if (currentActivity != null) {
                        currentActivity.getBestTaxiApplication().clearErrorCount();

                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Crouton.cancelAllCroutons();
                                } catch (Exception ex) {
                                }

                                // Looked up again inside the Runnable because the current activity
                                // may have changed before the UI thread runs it.
                                BaseActivity currentActivity = ((BestTaxiApplication) context.getApplicationContext()).getCurrentActivity();

                                // The result data is cast to JsonObject; a true "limit" flag shows
                                // the too_much_request error instead of delivering the data.
                                if (!JsonHelper.getBoolean((JsonObject) ajaxResult.getResultData(), "limit")) {
                                    if (currentActivity != null) {
                                        currentActivity.onRequestFinished(bestTaxiRequestType, (JsonObject) ajaxResult.getResultData());
                                    }
                                } else {
                                    showErrorCrouton(R.string.too_much_request);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
