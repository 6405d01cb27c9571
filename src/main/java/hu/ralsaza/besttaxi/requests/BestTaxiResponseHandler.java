/*
 * Receives the asynchronous HTTP outcome of one server request, turns the body into an AjaxResult
 * and hands it to the attached RestResponseHandler. It also logs in again on its own when the
 * server answers 403. If credentials are stored, it posts a login through this same handler and
 * sets relogging, so the next onSuccess is read as the login reply. When that login succeeds, the
 * original params and type are posted again; otherwise stored data is cleared and MainActivity is
 * started. Ordinary successes also raise broadcast notifications and copy the JSESSIONID cookie
 * into preferences.
 */
package hu.ralsaza.besttaxi.requests;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hu.ralsaza.besttaxi.activities.login.MainActivity;
import hu.ralsaza.besttaxi.domain.AjaxResult;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.entities.SocialAccount;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.NotificationHelper;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import java.io.StringReader;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

/**
 * Handles responses of BestTaxi requests and logs the user in again when the session is lost
 */
public class BestTaxiResponseHandler extends AsyncHttpResponseHandler {
    
    protected Context context;
    protected BestTaxiRequestType requestType;
    /**
     * When null, a success is not forwarded, and a failure other than 403 or 404 is sent to the
     * context, which is cast to RestResponseHandler.
     */
    protected RestResponseHandler responseHandler;

    /**
     * True from the moment the automatic login is posted until its reply reaches onSuccess; it
     * makes onSuccess read that body as a login result and stops a 403 in this window from
     * starting another login.
     */
    private boolean relogging = false;
    private String requestData;
    /**
     * Params of the original request, posted again unchanged with requestType once the automatic
     * login reports isLoggedIn.
     */
    private RequestParams requestParams;

    public BestTaxiResponseHandler(){
        
    }

    public BestTaxiResponseHandler(Context context, RequestParams requestParams , BestTaxiRequestType requestType){
        this.requestParams = requestParams;
        setContext(context);
        setRequestType(requestType);
    }

    public BestTaxiResponseHandler(String requestData, Context context, BestTaxiRequestType requestType){
        this.requestData = requestData;
        setContext(context);
        setRequestType(requestType);
    }
    
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BestTaxiRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(BestTaxiRequestType requestType) {
        this.requestType = requestType;
    }

    public RestResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(RestResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
       super.onSuccess(statusCode, headers, responseBody);

        AjaxResult ajaxResult = getResultData(responseBody);

        if(relogging) {
            // Cleared first, so the re-posted request, which reuses this handler, goes through the
            // normal branch when its reply arrives.
            relogging = false;
            JsonObject result = (JsonObject) ajaxResult.getResultData();
            Boolean isLoggedIn = JsonHelper.getBoolean(result, "isLoggedIn");
            if (Boolean.TRUE.equals(isLoggedIn)) {
                // Sends the original request again through this same handler, so its reply reaches
                // responseHandler just like a reply that never hit a 403.
                RestClient.post(context, requestParams, requestType, this);
            } else {
                if (responseHandler != null) {
                    //empty SharedPreferences
                    if (SharedPreferencesHelper.getDefUserSave(context)) {
                        SharedPreferencesHelper.emptySharedPreferences(context, true);
                    } else {
                        SharedPreferencesHelper.emptySharedPreferences(context, false);
                    }

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        }else {
            if (responseHandler != null) {
                responseHandler.handleHttpResponse(ajaxResult, requestType, null);
            }
            if (ajaxResult.getBroadCastMessages() != null && ajaxResult.getBroadCastMessages().size() > 0) {
                NotificationHelper.showNotification(context, ajaxResult.getBroadCastMessages());
            }

            // After each normal reply the session cookie is saved under the key sessionid as
            // "JSESSIONID=<value>"; cookies with another name, or with a null or empty value, are
            // skipped.
            for (Cookie cookie : RestClient.getCookieStore().getCookies()) {
                if (cookie.getName().equals("JSESSIONID") && cookie.getValue() != null && !cookie.getValue().equals("")) {
                    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getSharedPreferencesHelperInstance(context);
                    spHelper.setString("sessionid", cookie.getName() + "=" + cookie.getValue());
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        // A new login is tried only when none is already running and a default email or social id
        // is stored; otherwise, for example when the login itself got a 403, the user is sent back
        // to MainActivity.
        if (statusCode == 403) {
            String defaultEmail = SharedPreferencesHelper.getDefaultEmail(context);
            String defaultSocialId = SharedPreferencesHelper.getDefaultSocialId(context);
            if(! relogging && (defaultEmail != null || defaultSocialId != null)) {
                //logging in again
                JsonParser jsonParser = new JsonParser();
                Gson g = new Gson();
                // Set before posting, so the login's reply is routed to the relogin branch of
                // onSuccess, and a 403 on it falls to the else branch below instead of looping.
                relogging = true;

                RequestParams requestParams;
                // Email login takes precedence: when both an email and a social id are stored,
                // only the email and the stored password are sent.
                if(defaultEmail != null) {
                    String securePassword = SharedPreferencesHelper.getDefaultPassword(context);
                    Account account = new Account();
                    account.setEmail(defaultEmail);
                    account.setPassword(securePassword);
                    JsonObject jsonObject = jsonParser.parse(g.toJson(account)).getAsJsonObject();
                    requestParams = new RequestParams("account", jsonObject.toString());
                }else{
                    String defaultSocialSecretKey = SharedPreferencesHelper.getDefaultSocialSecretKey(context);
                    SocialAccount socialAccount = new SocialAccount();
                    socialAccount.setSecretKey(defaultSocialSecretKey);
                    socialAccount.setSocialId(defaultSocialId);
                    JsonObject jsonObject = jsonParser.parse(g.toJson(socialAccount)).getAsJsonObject();
                    requestParams = new RequestParams("socialAccount", jsonObject.toString());
                }

                RestClient.post(context, requestParams, BestTaxiRequestType.LOGIN, this);
            } else {
                if (SharedPreferencesHelper.getDefUserSave(context)) {
                    SharedPreferencesHelper.emptySharedPreferences(context, true);
                } else {
                    SharedPreferencesHelper.emptySharedPreferences(context, false);
                }

                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }else if (statusCode != 404) {
            // A 404 never reaches this point and is ignored entirely. Without a listener, the
            // context itself must implement RestResponseHandler, or the cast below throws
            // ClassCastException.
            if (responseHandler != null) {
                // The listeners read the status from the cause's HttpResponseException (405: unsupported version)
                responseHandler.handleNotFoundResponse(requestType, new Exception(error));
            }else {
                ((RestResponseHandler) context).handleHttpResponse(getResultData(responseBody), requestType, error);
            }
        }
    }

    /**
     * A null or empty body yields an empty AjaxResult. Otherwise the body is read twice: Gson maps
     * it into AjaxResult through a lenient reader, and a separate tree parse supplies resultData
     * as a JsonObject, which is kept only when the error count is zero. Any exception, such as a
     * missing or non-object resultData with zero errors, is printed and replaced by an empty
     * AjaxResult.
     */
    protected AjaxResult getResultData(byte[] responseBody){
        AjaxResult ajaxResult = new AjaxResult();

        try {
            if(responseBody != null && responseBody.length != 0){
                // Decoded with the platform default charset.
                String resultString = new String(responseBody);
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(new StringReader(resultString));
                reader.setLenient(true);
                JsonParser jsonParser = new JsonParser();
                JsonObject rootObj = jsonParser.parse(resultString).getAsJsonObject();

                ajaxResult = gson.fromJson(reader, AjaxResult.class);
                if(ajaxResult.getErrResult().getErrorCount() == 0){
                    JsonObject resultData = rootObj.get("resultData").getAsJsonObject();
                    ajaxResult.setResultData(resultData);
                }else{
                    ajaxResult.setResultData(null);
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            ajaxResult = new AjaxResult();
        }

        return ajaxResult;
    }


    public  String getRequestData() {
        // For example, "id=3" becomes "?id=3", ready to append to a URL; null stays null.
        return requestData != null ? ("?" + requestData) : null;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    @Override
    public String toString() {
        // Requires requestType to be set; the no-argument constructor leaves it null.
        return this.requestType.toString();
    }
}
