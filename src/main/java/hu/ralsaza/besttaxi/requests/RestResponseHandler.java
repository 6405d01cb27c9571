package hu.ralsaza.besttaxi.requests;

import com.loopj.android.http.RequestParams;

import hu.ralsaza.besttaxi.domain.AjaxResult;

/**
 * Receives the outcome of a request posted by RestClient through BestTaxiResponseHandler.
 */
public interface RestResponseHandler {

    /**
     * A parsed answer, or a null result with the cause of a failed request.
     */
    public void handleHttpResponse(AjaxResult ajaxResult, BestTaxiRequestType requestType, Throwable cause);

    public void handleNotLoggedInResponse(RequestParams requestParams, BestTaxiRequestType requestType);

    public void handleNotFoundResponse(BestTaxiRequestType requestType, Throwable cause);
}
