/*
 * Contract for receiving a finished request's type and its JSON result.
 */
package hu.ralsaza.besttaxi.requests;

import com.google.gson.JsonObject;

public interface BestTaxiRequestActivityListener {

    public void onRequestFinished(BestTaxiRequestType requestType, JsonObject jsonData);
}
