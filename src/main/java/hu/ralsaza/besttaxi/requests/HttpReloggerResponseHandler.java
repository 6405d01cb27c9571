/*
 * Subclass of BestTaxiResponseHandler whose success and failure callbacks are empty, so a response
 * is neither parsed nor forwarded and no relogin is tried; its relogging and params fields are
 * separate from the parent's private ones.
 */
package hu.ralsaza.besttaxi.requests;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class HttpReloggerResponseHandler extends BestTaxiResponseHandler{

    private boolean relogging = false;
    private RequestParams params;

    public HttpReloggerResponseHandler(){

    }

    public HttpReloggerResponseHandler(Context context, RequestParams params, BestTaxiRequestType requestType){
        setContext(context);
        setRequestType(requestType);
        this.params =params;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

}
