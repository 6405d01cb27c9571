/*
 * Starts server requests and converts Gson objects into request payloads. Each start attaches a
 * listener to the response handler and then posts through RestClient, but only if the network
 * check passes; otherwise the current activity shows a no-internet notice, and the handler is
 * never posted. A notice left from an earlier failure is hidden once the network is back. The
 * overload taking a BestTaxiRequestListener also disables the current activity's layout while the
 * request runs, which the listener later undoes. The two converters flatten each JSON value into
 * text: null becomes empty text, and nested objects or arrays become their JSON text.
 */
package hu.ralsaza.besttaxi.requests;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.BestTaxiApplication;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity;
import hu.ralsaza.besttaxi.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class BestTaxiRequestHandlerUtil {

    /**
     * Builds a non-retrying listener for the given type; it differs from
     * executeRequestWithoutDialog only in that it goes through the overload that disables the
     * layout.
     */
    public static void executeRequest(BestTaxiResponseHandler handler, Context context, BestTaxiRequestType requestType) {
        BestTaxiRequestListener requestListener = new BestTaxiRequestListener(context, handler, false, requestType);

        executeRequest(handler, requestListener, context);
    }

    public static void executeRequestWithoutDialog(BestTaxiResponseHandler handler, Context context, BestTaxiRequestType requestType) {
        BestTaxiRequestListener requestListener = new BestTaxiRequestListener(context, handler, false, requestType);

        executeRequestWithoutDialog(handler, requestListener, context);
    }

    public static void executeRequest(BestTaxiResponseHandler handler, BestTaxiServiceRequestListener requestListener, Context context) {
        handler.setResponseHandler(requestListener);

        executeRestClient(context, handler);
    }

    /**
     * With a null context nothing happens at all: the listener is not attached and no request is
     * sent.
     */
    public static void executeRequest(BestTaxiResponseHandler handler, BestTaxiRequestListener requestListener, Context context) {

        if (context != null) {
            handler.setResponseHandler(requestListener);

            BaseActivity activity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
            // UserMainActivity keeps its layout usable during requests; every other current
            // activity is disabled until the listener re-enables it.
            if (activity != null && !(activity instanceof UserMainActivity)){
                activity.disableAllLayoutElement();
            }

            executeRestClient(context, handler);
        }
    }

    /**
     * Same as the overload above but without disabling the layout, so no re-enable step depends on
     * this call.
     */
    public static void executeRequestWithoutDialog(BestTaxiResponseHandler handler, BestTaxiRequestListener requestListener, Context context) {
        handler.setResponseHandler(requestListener);

        executeRestClient(context, handler);
    }

    /**
     * The current activity can be null, for example between screens, so each UI step is guarded
     * and the request or notice still proceeds.
     */
    private static void executeRestClient(Context context, BestTaxiResponseHandler handler) {
        if (NetworkUtil.checkInternetIsActive(context)){
            BaseActivity activity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
            if (activity != null && activity.isNoInternetCroutonSHown()) {
                activity.hideNoInternetCrouton();
            }

            RestClient.post(context, handler);
        } else {
            BaseActivity activity = ((BestTaxiApplication)context.getApplicationContext()).getCurrentActivity();
            if (activity != null) {
                activity.showNoInternetCrouton();
            }
        }
    }

    /**
     * Drops the first character and everything from the first ';' on, e.g. "Xabc;path=/" gives
     * "abc"; a key without ';' past index 0 throws StringIndexOutOfBoundsException.
     */
    public static String getSessionCookieFromResponseKey(String sessionKey) {
        return sessionKey.substring(1, sessionKey.indexOf(";"));
    }

    /**
     * Every pair ends with '&', so the text keeps a trailing '&' and an empty object gives "".
     * Example: {"a":"x y","b":null} becomes "a=x+y&b=&", because only values go through URLEncoder
     * and keys are appended as given.
     */
    public static String convertJsonObjectToRequestUrl(JsonObject jsonData) {
        StringBuilder result = new StringBuilder();
        Set<Map.Entry<String, JsonElement>> entries = jsonData.entrySet();

        for(Map.Entry<String,JsonElement> entry : entries){
            try {
                result.append(entry.getKey()).append("=");

                String value = "";
                if (entry.getValue().isJsonNull()){
                    value = "";
                } else if (entry.getValue().isJsonObject() || entry.getValue().isJsonArray()) {
                    value = entry.getValue().toString();
                } else {
                   // Numbers and booleans come out as their plain text, e.g. 5 as "5".
                   value = entry.getValue().getAsString();
                }

                result.append(URLEncoder.encode(value, "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return result.toString();
    }

    /**
     * Same flattening as convertJsonObjectToRequestUrl but without URL encoding, which is left to
     * RequestParams; an entry that throws is logged and skipped while the rest are still added.
     */
    public static RequestParams convertJsonObjectToRequestParams(JsonObject jsonData) {
        RequestParams result = new RequestParams();
        Set<Map.Entry<String, JsonElement>> entries = jsonData.entrySet();

        for(Map.Entry<String,JsonElement> entry : entries){
            try {
                String value = "";
                if (entry.getValue().isJsonNull()){
                    value = "";
                } else if (entry.getValue().isJsonObject() || entry.getValue().isJsonArray()) {
                    value = entry.getValue().toString();
                } else {
                   value = entry.getValue().getAsString();
                }

                result.put(entry.getKey(), value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }
}
