package hu.ralsaza.besttaxi.requests;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.CookieStore;

/**
 * Posts every BestTaxi request through one shared client. Its cookies are kept in a persistent
 * store, so the JSESSIONID session survives between requests and app starts.
 */
public class RestClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Created on the first post, as it needs a context.
     */
    private static PersistentCookieStore cookieStore;

    /**
     * Posts the handler's own request: its type, form parameters and query string.
     */
    public static void post(Context context, BestTaxiResponseHandler responseHandler) {
        post(context, responseHandler.getRequestParams(), responseHandler.getRequestType(), responseHandler);
    }

    /**
     * Posts params as the form body to the path of requestType. The handler's query string
     * ("?..." or null) is appended to the url, so a request replayed after a re-login keeps it.
     */
    public static void post(Context context, RequestParams params, BestTaxiRequestType requestType, BestTaxiResponseHandler responseHandler) {
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(context.getApplicationContext());
            client.setCookieStore(cookieStore);
        }
        String requestData = responseHandler.getRequestData();
        String url = getAbsoluteUrl(context, requestType) + (requestData != null ? requestData : "");

        client.post(context, url, params, responseHandler);
    }

    public static CookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * Base url and request path joined by one "/"; GETTAXIACCOUNTCAR's path already starts with
     * it.
     */
    private static String getAbsoluteUrl(Context context, BestTaxiRequestType requestType) {
        String path = requestType.getUrl();
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return BestTaxiRequestUrlFactory.getInstance(context).getBestTaxiBaseUrl() + path;
    }
}
