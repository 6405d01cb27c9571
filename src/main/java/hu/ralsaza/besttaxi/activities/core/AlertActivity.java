/*
 * Shows one dialog-driven screen, chosen from the launching intent's extras: a broadcast-message
 * list fetched from the server, a taxi-arrival picker, an operator dialog, an unsupported-version
 * prompt or a translated push message. onCreate reads the extras into fields and then either
 * starts a request or shows a dialog. Request results come back through onRequestFinished, which
 * opens a follow-up dialog or clears notifications and finishes. Button, list and cancel callbacks
 * branch on request codes to start further requests, open the storno dialog or finish. routeId and
 * mins are set in onCreate and read later, so onCreate must run before the picker and message
 * callbacks.
 */
package hu.ralsaza.besttaxi.activities.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.core.dao.ErrorMessageDao;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.fragments.dialog.ListPickerDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.OperatorDialogFragment;
import hu.ralsaza.besttaxi.fragments.dialog.RouteStornoDialogFragment;
import hu.ralsaza.besttaxi.interfaces.IListPickerDialogListener;
import hu.ralsaza.besttaxi.interfaces.IRouteRejectedListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestActivityListener;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.ApplicationHelper;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import java.util.ArrayList;

public class AlertActivity extends BaseActivity implements ISimpleDialogCancelListener, ISimpleDialogListener, IListPickerDialogListener, IRouteRejectedListener, BestTaxiRequestActivityListener {

    /**
     * Request code of the broadcast-message dialog; onPositiveButtonClicked sends the seen-all
     * request when it matches.
     */
    public static int BROADCASTMESSAGE_DIALOG_REQUEST_CODE = 59854712;
    /**
     * Matched in onPositiveButtonClicked, where it finishes the activity.
     */
    public static int OPERATOR_DIALOG_CODE = 1412;
    public static int GET_ALL_BROADCASTMESSAGE = 1413;
    /**
     * Request code of the unsupported-version dialog; its positive button opens Google Play and
     * its negative button broadcasts the shut-down action.
     */
    public static int NOT_SUPPORTED_VERSION_REQUEST_CODE = 141;


    /**
     * Raw text of the "message" extra: either one of the push keywords below or free text that is
     * shown unchanged.
     */
    private String message;

    /**
     * When true, onCreate fetches all broadcast messages instead of showing message.
     */
    private boolean isBroadCastMessage = false;

    private int broadCastMessageId;

    /**
     * Set from OPERATOR_ARG; showAlert then requests the operator instead of showing a dialog.
     */
    private boolean isOperatorDialog = false;

    /**
     * Set from NOT_SUPPORTED_VERSION_ARG; showAlert then shows the fixed unsupported-version
     * dialog.
     */
    private boolean isNotSupportedVersionDialog = false;

    /**
     * Push keywords that getPushMessageStringResource maps to localized strings; ARRIVED also
     * makes onCreate show the arrival picker instead of an alert.
     */
    private static final String ACCEPTED_PUSH_MSG = "ACCEPTED";
    private static final String ARRIVED_PUSH_MSG = "ARRIVED";
    private static final String REJECTED_PUSH_MSG = "REJECTED";
    private static final String SUSPENDED_PUSH_MSG = "SUSPENDED";
    private static final String ARRIVED_RESPONSE_MSG = "ARRIVEDRESPONSE";
    /**
     * Request code of the arrival picker; onListItemSelected ignores selections that carry any
     * other code.
     */
    public static int TAXI_ARRIVED_REQUEST_CODE = 1414;
    public static String NOT_SUPPORTED_VERSION_ARG = "notsupportedversion";

    public static String OPERATOR_ARG = "operator_arg";


    /**
     * Route id from ROUTE_ARG, defaulting to -2 when the extra is absent; used to build the Route
     * for the arrival response or the storno.
     */
    private long routeId;

    /**
     * Minutes from MINS_ARG, defaulting to -1; only a positive value selects the "coming in N
     * minutes" text, so both 0 and -1 select the "is here" text.
     */
    private int mins;

    public static String ROUTE_ARG = "route_arg";

    public static String MINS_ARG = "mins_arg";

    /**
     * Application context set in onCreate; most requests and the error upload are started with it
     * rather than with the activity.
     */
    private Context context;
    /**
     * Picker labels; each index pairs with the same index of arrivedVals, so both arrays must keep
     * the same length and order.
     */
    String[] items = { "Itt vagyok!", "1 perc", "3 perc", "5 perc", "Nem megyek!" };
    /**
     * Minutes sent for each picker item: 0 for the first, then 1, 3 and 5, and -1 for the last,
     * which opens the storno dialog instead of sending a response.
     */
    int[] arrivedVals = { 0, 1, 3, 5, -1 } ;

    private Account operatorAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        // Obtained up front so that notification id 0 is cancelled at the end, whichever branch
        // runs.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        message = getIntent().getStringExtra("message");
        context = getApplicationContext();
        isBroadCastMessage = getIntent().getBooleanExtra("isBroadCast", false);
        broadCastMessageId = getIntent().getIntExtra("broadCastMessageId", -1);
        routeId = getIntent().getLongExtra(ROUTE_ARG, -2L);
        mins = getIntent().getIntExtra(MINS_ARG, -1);
        // The hasExtra guards keep the false defaults when these extras are absent.
        if (getIntent().hasExtra(OPERATOR_ARG)) {
            isOperatorDialog = getIntent().getBooleanExtra(OPERATOR_ARG, false);
        }
        if (getIntent().hasExtra(NOT_SUPPORTED_VERSION_ARG)) {
            isNotSupportedVersionDialog = getIntent().getBooleanExtra(NOT_SUPPORTED_VERSION_ARG, false);
        }
        // Branch order matters: the broadcast flag wins over the message, and ARRIVED shows the
        // picker; everything else, including the operator and unsupported-version cases, goes
        // through showAlert.
        if (isBroadCastMessage) {
            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this).getAllBroadCastMessageRequest(), this,
                    BestTaxiRequestType.GET_ALL_BROADCASTMESSAGE);
        } else if(ARRIVED_PUSH_MSG.equals(message)) {
            ListPickerDialogFragment.show(this, getString(R.string.i_am_here_when_u_come), TAXI_ARRIVED_REQUEST_CODE, items);
        } else {
            showAlert(message);
        }
        mNotificationManager.cancel(0);
    }

    /**
     * Chooses the dialog from the same flags as onCreate. For broadcasts, alertMessage is the
     * joined list built in onRequestFinished; in the operator case no dialog appears yet, because
     * the operator request's result opens OperatorDialogFragment.
     */
    public void showAlert(String alertMessage) {
        String translatedMessage = getPushMessageStringResource(alertMessage);
        if (isBroadCastMessage) {
            // All three dialogs built here are non-cancelable, so the user has to press a button
            // to leave them.
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage(translatedMessage)
                    .setPositiveButtonText(R.string.accept)
                    .setRequestCode(BROADCASTMESSAGE_DIALOG_REQUEST_CODE)
                    .show();
        } else  if (isOperatorDialog) {

            BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getOperatorRequest(), context, BestTaxiRequestType.GETOPERATOR);

        } else if (isNotSupportedVersionDialog) {
                // Ignores alertMessage and shows a fixed string, with refresh and cancel buttons
                // that both report NOT_SUPPORTED_VERSION_REQUEST_CODE.
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(R.string.unsupported_version)
                .setPositiveButtonText(R.string.refresh)
                .setRequestCode(NOT_SUPPORTED_VERSION_REQUEST_CODE)
                .setNegativeButtonText(R.string.cancel)
                .show();
        } else {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage(translatedMessage)
                    .setPositiveButtonText(R.string.close)
                    .show();
        }
    }

    /**
     * Maps push keywords to localized text; unknown text is returned unchanged, and null becomes
     * an empty string. Example: ARRIVEDRESPONSE with mins 3 gives user_come_in with {mins}
     * replaced by 3, while mins 0 or -1 gives user_is_here.
     */
    private String getPushMessageStringResource(String message) {
        String retVal = "";
        if (message != null) {
            retVal = message;
            if (message.equals(ACCEPTED_PUSH_MSG)) {
                retVal = getString(R.string.accepted_push);
            } else if (message.equals(ARRIVED_PUSH_MSG)) {
                retVal = getString(R.string.arrived_push);
            } else if (message.equals(SUSPENDED_PUSH_MSG)) {
                retVal = getString(R.string.suspended_push);
            } else if (message.equals(REJECTED_PUSH_MSG)) {
                retVal = getString(R.string.rejected_push);
            } else if (message.equals(ARRIVED_RESPONSE_MSG)) {
                if (mins > 0) {
                    retVal = getString(R.string.user_come_in).replace("{mins}", Integer.toString(mins));
                } else {
                    retVal = getString(R.string.user_is_here);
                }
            }
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so pending error reports are retried each time the screen returns
        // to the foreground.
        sendErrors();
    }

    /**
     * The subclass overrides this to run it on a background thread. It uploads all active stored
     * error messages, but only when crash-report upload is enabled and at least one message
     * exists.
     */
    void sendErrors() {
        if (SharedPreferencesHelper.getAppCrashReportUploadState(this)) {
            ArrayList list = new ArrayList<>(ErrorMessageDao.getAllActiveErrorMessage());
            if (list.size() > 0) {
                BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(context).getErrorMessageListSaveRequest(list), context,
                        BestTaxiRequestType.ERRORLISTSAVE);
            }
        }
    }

    /**
     * Each type is checked independently. Storno, arrival-response and seen-all results clear all
     * notifications and finish; operator and broadcast-list results open another dialog. The base
     * handler runs after every branch.
     */
    @Override
    public void onRequestFinished(BestTaxiRequestType type, JsonObject response){
        if (BestTaxiRequestType.ROUTESTORNO.equals(type)) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            finish();
        }
        // Like storno, this finishes even when response is null, whereas the branches below need a
        // non-null response.
        if (BestTaxiRequestType.ARRIVEDRESPONSE.equals(type)) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            finish();
        }

        if (BestTaxiRequestType.GETOPERATOR.equals(type) && response != null) {
            OperatorDialogFragment.show(this, Account.fromJson(response, "account"));

        }

        if (BestTaxiRequestType.BROADCASTMESSAGESEENALL.equals(type) && response != null) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            finish();
        }

        // Joins each broadcast message as its record date, a newline, its text and a blank line,
        // then shows the result in the broadcast dialog. Accepting that dialog marks all messages
        // as seen.
        if (BestTaxiRequestType.GET_ALL_BROADCASTMESSAGE.equals(type) && response != null) {
            final JsonArray broadCastMessageJsonArray  = JsonHelper.getJsonArray(response, "broadcastMessageList");
            StringBuilder message = new StringBuilder();
            for (JsonElement broadCastMessageJson : broadCastMessageJsonArray) {
                final JsonObject message_i = broadCastMessageJson.getAsJsonObject();
                message.append(JsonHelper.getString(message_i, "recordDate"));
                message.append("\n");
                message.append( JsonHelper.getString(message_i, "message"));
                message.append("\n\n");
            }
            showAlert(message.toString());
        }
        super.onRequestFinished(type, response);
    }

    /**
     * Cancel on the version dialog broadcasts the shut-down action instead of finishing; every
     * other negative button just finishes.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if (requestCode == NOT_SUPPORTED_VERSION_REQUEST_CODE) {
            Intent i = new Intent();
            i.setAction(BestTaxiApplication.ACTION_SHUT_DOWN);
            sendBroadcast(i);
        } else {
            finish();
        }

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Checked apart from the chain below, whose final else also finishes for any code other
        // than the broadcast and version codes.
        if (requestCode == OPERATOR_DIALOG_CODE) {
            finish();
        }
        // Accepting a broadcast does not finish here; the activity closes once the seen-all
        // request returns in onRequestFinished.
        if (requestCode == BROADCASTMESSAGE_DIALOG_REQUEST_CODE) {
            BestTaxiRequestHandlerUtil.executeRequest(
                    BestTaxiRequestFactory.getRequestFactory(context).getBroadCastMessageSeenAllRequest(), context,
                    BestTaxiRequestType.BROADCASTMESSAGESEENALL);
        } else if (requestCode == NOT_SUPPORTED_VERSION_REQUEST_CODE) {
            ApplicationHelper.startGooglePlay(this);
        } else {
             finish();
        }
    }

    /**
     * Left empty: nothing on this screen is disabled or re-enabled while requests run.
     */
    @Override
    public void disableAllLayoutElement() {

    }

    @Override
    public void enableAllLayoutElement() {

    }

    /**
     * Any dialog dismissed without a button closes the screen.
     */
    @Override
    public void onCancelled(int requestCode) {
        finish();
    }

    @Override
    public void onListItemSelected(String value, int number, Integer requestCode) {
        if (TAXI_ARRIVED_REQUEST_CODE == requestCode.intValue()){
            // number indexes arrivedVals, so the picker must only ever show the items array.
            if (arrivedVals[number] == -1) {
                RouteStornoDialogFragment.show(this, new Route(routeId));
            } else {

                BestTaxiRequestHandlerUtil.executeRequest(
                        BestTaxiRequestFactory.getRequestFactory(this).getArrivedResponseRequest(new Route(routeId), arrivedVals[number]), this,
                        BestTaxiRequestType.ARRIVEDRESPONSE);
            }
        }
    }

    @Override
    public void onListPickerCancelled() {
        finish();
    }

    /**
     * Called when the storno dialog confirms; the storno result then finishes the activity in
     * onRequestFinished.
     */
    @Override
    public void onRouteRejected(Route route) {
        BestTaxiRequestHandlerUtil.executeRequest(
                BestTaxiRequestFactory.getRequestFactory(context).getRouteStornoRequest(route), context,
                BestTaxiRequestType.ROUTESTORNO);
    }

    /**
     * Backing out of the storno dialog reopens the arrival picker, so the user still has to choose
     * an answer.
     */
    @Override
    public void onRouteRejectCancelled() {
        ListPickerDialogFragment.show(this, getString(R.string.i_am_here_when_u_come), TAXI_ARRIVED_REQUEST_CODE, items);
    }

}
