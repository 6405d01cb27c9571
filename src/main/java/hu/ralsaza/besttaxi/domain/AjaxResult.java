package hu.ralsaza.besttaxi.domain;

import java.util.List;

import lombok.Data;

/**
 * The server's answer envelope: {errResult:{errorCount}, resultData:{...}, broadCastMessages:[...]}.
 * BestTaxiResponseHandler replaces resultData with the JsonObject of the answer when errorCount
 * is 0, and with null otherwise.
 */
@Data
public class AjaxResult {
    private ErrResult errResult;
    private Object resultData;
    private List<BroadcastMessage> broadCastMessages;
}
