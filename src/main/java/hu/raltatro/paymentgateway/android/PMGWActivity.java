package hu.raltatro.paymentgateway.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PMGWActivity extends Activity {

    /**
     * Read from the "TheOrder" extra in onCreate and used without a null check, so the launching
     * Intent must supply it. Its provider decides which fields Init sends and whether the WebView
     * is shown.
     */
    private PMGWOrder order;

    private WebView webView;
    private ProgressDialog progressDialog;
    private LinearLayout layout;
    private Timer timer;

    /**
     * Set only when Init returns SUCCESSFUL; a Result request sent before that carries a null
     * TransactionId.
     */
    private String transactionId = null;
    private String title = null;

    private String auth = null;
    private String userAgent = null;
    private String storeName = null;
    private String publicKey = null;
    private String url = null;
    private String packageName = null;

    private Boolean isLegacyApi = false;
    /**
     * Guard shared by the three finish methods, so only the first of them to run notifies the
     * callback even if a late reply or a cancel also arrives.
     */
    private Boolean isFinished = false;

    /**
     * Latest request task; each send replaces it, and the back-press confirmation cancels it.
     */
    private PMGWActivityAsyncPost asyncPost;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        title = "Payment Gateway";

        // Allow progress bar
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // Window features must be requested before setContentView, which is why this comes first
        // in onCreate.
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        // Auto rotate
        Display display = getWindowManager().getDefaultDisplay();

        // Locks the orientation the display has at start: 480x800 or a square screen gives
        // portrait, 800x480 gives landscape.
        if(display.getWidth() == display.getHeight()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if(display.getWidth() < display.getHeight()) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // Set linear layout
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(layoutParams);

        // Set webView
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("PMGWActivity", "Url: " + url);
                if (url.contains("pmgw://android")) {
                    if(!isLegacyApi) {
                        sendResultRequest();
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("PMGWActivity", "PageFinished: " + url);

                // On legacy APIs every finished page, starting with the Start page, triggers a
                // Result request.
                if(isLegacyApi) {
                    checkResult();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            private Activity activity = PMGWActivity.this;

            // WebView reports 0 to 100, while the window progress bar runs to 10000, so 45 becomes
            // 4500. The title reads "Loading..." until progress hits 100, then returns to title.
            public void onProgressChanged(WebView view, int progress) {
                activity.setTitle("Loading...");
                activity.setProgress(progress * 100);
                if(progress == 100)
                    activity.setTitle(title);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Starting at the smallest scale with overview mode and a wide viewport zooms the page out
        // to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setLayoutParams(layoutParams);
        layout.addView(webView);
        setContentView(layout);

        // Stays up until the Init reply is handled; for OTP2 it stays until a finish method closes
        // it.
        progressDialog = ProgressDialog.show(this, "", "Loading", true);

        // Get properties
        Intent intent = getIntent();

        order = intent.getParcelableExtra("TheOrder");

        auth = intent.getStringExtra("TheAuth");
        userAgent = intent.getStringExtra("TheUA");
        storeName = intent.getStringExtra("TheStoreName");
        publicKey = intent.getStringExtra("ThePublicKey");
        url = intent.getStringExtra("TheUrl");
        packageName = intent.getStringExtra("ThePackageName");

        // For OTP2 the payment page still loads but is not shown; the user sees only the progress
        // dialog.
        if(order.getProvider() == PMGWOrder.PMGWProvider.OTP2) {
            webView.setVisibility(View.INVISIBLE);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            isLegacyApi = true;
        }
        sendInitRequest();
    }

    /**
     * Builds the Init JSON from the order, leaving out unset values, and posts it as the form
     * fields method=Init and json, with the caller's User-Agent and Authorization headers.
     */
    private void sendInitRequest() {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("User-Agent", userAgent);
        httpPost.setHeader("Authorization", auth);
        Log.d("PMGWActivity", "UA: " + userAgent);
        Log.d("PMGWActivity", "Auth set: " + (auth != null));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("StoreName", storeName);

            // A null or None enum and a zero or negative amount are left out; an amount of 0, for
            // example, sends no Amount key.
            if(order.getProvider() != null && order.getProvider() != PMGWOrder.PMGWProvider.None)
                jsonObject.put("ProviderName", order.getProvider().toString());
            if(order.getAmount() > 0)
                jsonObject.put("Amount", order.getAmount());
            if(order.getOrderId() != null)
                jsonObject.put("OrderId", order.getOrderId());
            if(order.getUserId() != null)
                jsonObject.put("UserId", order.getUserId());
            if(order.getCurrency() != null && order.getCurrency() != PMGWOrder.PMGWCurrency.None)
                jsonObject.put("Currency", order.getCurrency().toString());

            // AutoCommit is always present, as the string "true" or "false" rather than a JSON
            // boolean.
            if(order.isAutoCommit())
                jsonObject.put("AutoCommit", "true");
            else
                jsonObject.put("AutoCommit", "false");

            if(order.getLanguage() != null && order.getLanguage() != PMGWOrder.PMGWLanguage.None)
                jsonObject.put("Language", order.getLanguage().toString());

            // A phone number is sent only for MPP and MPP2; it is ignored for other providers.
            if((order.getProvider() == PMGWOrder.PMGWProvider.MPP || order.getProvider() == PMGWOrder.PMGWProvider.MPP2) &&
                    order.getMppPhoneNumber() != null)
                jsonObject.put("MppPhoneNumber", order.getMppPhoneNumber());

            if(order.getProvider() == PMGWOrder.PMGWProvider.OTP) {
                if (order.getOtpCard() != null && order.getOtpCard() != PMGWOrder.PMGWOtpCard.None) {
                    // Each card maps to a two-digit pocket id in enum order, from NormalFood to
                    // "01" through SZEPQuarters to "09". A None or null card sends no id.
                    switch (order.getOtpCard()) {
                        case NormalFood:
                            jsonObject.put("OtpCardPocketId", "01");
                            break;
                        case WarmFood:
                            jsonObject.put("OtpCardPocketId", "02");
                            break;
                        case School:
                            jsonObject.put("OtpCardPocketId", "03");
                            break;
                        case Culture:
                            jsonObject.put("OtpCardPocketId", "04");
                            break;
                        case Gift:
                            jsonObject.put("OtpCardPocketId", "05");
                            break;
                        case Internet:
                            jsonObject.put("OtpCardPocketId", "06");
                            break;
                        case SZEPHospitality:
                            jsonObject.put("OtpCardPocketId", "07");
                            break;
                        case SZEPSpareTime:
                            jsonObject.put("OtpCardPocketId", "08");
                            break;
                        case SZEPQuarters:
                            jsonObject.put("OtpCardPocketId", "09");
                            break;
                    }
                }
            } else if(order.getProvider() == PMGWOrder.PMGWProvider.OTP2) {
                // All three extras are required. They are joined in the order 2, 3, 1 between
                // pipes, so extra1 "a", extra2 "b" and extra3 "c" give "|b|c|a|", which is then
                // RSA-encrypted.
                if(order.getExtra2() != null && order.getExtra1() != null && order.getExtra3() != null) {
                    String extra = "|" + order.getExtra2() + "|" + order.getExtra3() + "|" + order.getExtra1() + "|";
                    jsonObject.put("Extra", encryptWithRsa(extra));
                }
            }

            // Tells the gateway where to redirect when payment ends; shouldOverrideUrlLoading
            // watches for this value.
            jsonObject.put("ResponseUrl", "pmgw://android");

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("method", "Init"));
            parameters.add(new BasicNameValuePair("json", jsonObject.toString()));

            httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

            asyncPost = new PMGWActivityAsyncPost(1);
            asyncPost.execute(new HttpPost[]{httpPost});
        } catch(Exception ex) {
            // Any failure while building the request ends the activity as an error, including an
            // IllegalArgumentException from encryptWithRsa.
            finishWithError(ex);
        }
    }

    /**
     * Runs on the UI thread with the raw Init reply. On SUCCESSFUL it stores the transaction id
     * and opens the payment page; any other code is turned into a transaction and ends as an
     * error.
     */
    private void handleInitResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without ResultCode or TransactionId throws JSONException, which is reported
            // as an error.
            if(jsonObject.getString("ResultCode").contentEquals("SUCCESSFUL")) {
                transactionId = jsonObject.getString("TransactionId");
                openPaymentPage();
            } else {
                finishWithError(PMGWTransaction.fromJson(jsonObject));
            }

            // Leaves the dialog up for OTP2, whose WebView is hidden, so the user keeps seeing
            // progress.
            if(progressDialog.isShowing() && order.getProvider() != PMGWOrder.PMGWProvider.OTP2)
                progressDialog.dismiss();
        } catch(Exception ex) {
            finishWithError(ex);
        }
    }

    /**
     * The caller's onResponse gets the transaction id before the page loads. Later assignments
     * win: the production host, then the test host if the Init url contains "test", then a server
     * URL from PMGWSettings. That URL is joined with no separator, so it must end in a slash.
     */
    private void openPaymentPage() {
        // Inform the caller about the transactionId
        IInternalCommunication communication = PMGWSettings.getInstance().getCommunication();
        communication.onResponse(transactionId);

        String destUrl = "https://paymentgateway.hu/Start?TransactionId=" + transactionId;

        if(url.contains("test"))
            destUrl = "https://test.paymentgateway.hu/Start?TransactionId=" + transactionId;
        if(PMGWSettings.getInstance().getServerUrl() != null)
            destUrl = PMGWSettings.getInstance().getServerUrl() + "Start?TransactionId=" + transactionId;

        webView.loadUrl(destUrl);
    }

    /**
     * Shared entry point for legacy page-finish checks and the polling timer.
     */
    private void checkResult() {
        sendResultRequest();
    }

    /**
     * Posts to the same endpoint with the same headers as Init, but with method=Result and only
     * the transaction id. An exception while building the request is ignored, so no request is
     * sent and nothing else happens.
     */
    private void sendResultRequest() {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("User-Agent", userAgent);
        httpPost.setHeader("Authorization", auth);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TransactionId", transactionId);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("method", "Result"));
            parameters.add(new BasicNameValuePair("json", jsonObject.toString()));

            httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

            asyncPost = new PMGWActivityAsyncPost(2);
            asyncPost.execute(new HttpPost[]{httpPost});
        } catch(Exception ex) { }
    }

    /**
     * Runs on the UI thread. An unparsable reply or a missing ResultCode goes to the catch and
     * ends as an error.
     */
    private void handleResultResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String resultCode = jsonObject.getString("ResultCode");

            if(isLegacyApi) {
                Log.d("PMGWActivity", "Sajnos 3.0 alatti");
                if (resultCode.contentEquals("PENDING")) {
                    Log.d("PMGWActivity", "Sajnos PENDING");
                    // Each PENDING reply schedules one more check 3 seconds later on a Timer
                    // thread, in place of the previous one.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Log.d("PMGWActivity", "Runnable call begin");
                            checkResult();
                            Log.d("PMGWActivity", "Runnable call end");
                        }
                    }, 3000);
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                    PMGWTransaction transaction = PMGWTransaction.fromJson(jsonObject);

                    // Only ERROR counts as failure; any other code ends the activity through
                    // finishWithSuccess.
                    if (resultCode.contentEquals("ERROR")) {
                        finishWithError(transaction);
                    } else {
                        finishWithSuccess(transaction);
                    }
                }
            } else {
                // On newer APIs the first Result reply always ends the activity, with no polling.
                PMGWTransaction transaction = PMGWTransaction.fromJson(jsonObject);

                if (resultCode.contentEquals("ERROR")) {
                    finishWithError(transaction);
                } else {
                    finishWithSuccess(transaction);
                }
            }
        } catch(Exception ex) {
            finishWithError(ex);
        }
    }

    /**
     * Expects publicKey to be a Base64 X.509 SubjectPublicKeyInfo RSA key. PKCS#1 v1.5 padding
     * limits the input to the key size minus 11 bytes, for example 245 bytes with a 2048-bit key.
     * getBytes uses the platform default charset. Any crypto failure is rethrown as an
     * IllegalArgumentException.
     */
    private String encryptWithRsa(String str) {
        byte[] keyBytes = Base64.decode(publicKey, Base64.NO_WRAP);

        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory;
        RSAPublicKey rsaKey;
        byte[] encrypted = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            rsaKey = (RSAPublicKey) keyFactory.generatePublic(spec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, rsaKey);

            encrypted = cipher.doFinal(str.getBytes());
        } catch(Exception ex) { throw new IllegalArgumentException(ex); }

        // Makes the Base64 text URL-safe; "ab+/c=" becomes "ab-_c.".
        return Base64.encodeToString(encrypted, Base64.NO_WRAP).replace("+", "-").replace("/", "_").replace("=", ".");
    }

    /**
     * Callback fetched from PMGWSettings each time it is needed. onResponse receives the
     * transaction id after a successful Init; at most one notify method is called per activity,
     * guarded by isFinished.
     */
    public interface IInternalCommunication {
        void onResponse(String transactionId);

        void notifySuccess(PMGWTransaction transaction);
        void notifyError(PMGWTransaction transaction);
        void notifyCancel(PMGWTransaction transaction);

    }

    private void finishWithSuccess(PMGWTransaction transaction) {
        // Each finish method closes the dialog, notifies only on the first call, and always
        // finishes the activity.
        if(progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
        IInternalCommunication communication = PMGWSettings.getInstance().getCommunication();
        if(!isFinished) {
            isFinished = true;
            communication.notifySuccess(transaction);
        }
        this.finish();
    }

    private void finishWithError(PMGWTransaction transaction) {
        if(progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
        IInternalCommunication communication = PMGWSettings.getInstance().getCommunication();
        if(!isFinished) {
            isFinished = true;
            communication.notifyError(transaction);
        }
        this.finish();
    }

    /**
     * Wraps an exception as a transaction with code "Error" and the exception's message, which may
     * be null, then ends through the transaction overload.
     */
    private void finishWithError(Exception ex) {
        PMGWTransaction transaction = new PMGWTransaction();
        transaction.setResultCode("Error");
        transaction.setResultMessage(ex.getLocalizedMessage());
        finishWithError(transaction);
    }

    private void finishWithCancel(PMGWTransaction transaction) {
        if(progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
        IInternalCommunication communication = PMGWSettings.getInstance().getCommunication();
        if(!isFinished) {
            isFinished = true;
            communication.notifyCancel(transaction);
        }
        this.finish();
    }

    // 1 = Init; 2 = Result;
    private class PMGWActivityAsyncPost extends AsyncTask {

        /**
         * 1 routes the reply to handleInitResponse, 2 to handleResultResponse; any other value is
         * dropped.
         */
        private int mode = 0;
        /**
         * Written on the background thread and read in onPostExecute on the UI thread, after
         * AsyncTask has handed over the result.
         */
        private Exception error = null;

        public PMGWActivityAsyncPost(int modeCode) {
            mode = modeCode;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.postRequest((HttpPost[])objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread only if the task was not cancelled; AsyncTask calls
            // onCancelled instead, so a reply after a back-press cancel is not dispatched.
            this.dispatchResponse((String)result);
        }

        /**
         * Builds a new client for every request, with 60-second connect and read timeouts and
         * schemes for https on port 443 and plain http on port 80.
         */
        protected String postRequest(HttpPost... httpPosts) {
            HttpPost httpPost = httpPosts[0];
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            DefaultHttpClient client = new DefaultHttpClient();

            // Timeout
            HttpParams parameters = client.getParams();
            HttpConnectionParams.setConnectionTimeout(parameters, 60000); //Timeout Limit
            HttpConnectionParams.setSoTimeout(parameters, 60000);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            sslSocketFactory.setHostnameVerifier(hostnameVerifier);
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            // A gateway set with PMGWSettings.setServerUrl may be plain http.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            // One connection manager per request, serving one connection at a time, which fits the
            // single post made here.
            SingleClientConnManager mngr = new SingleClientConnManager(client.getParams(), schemeRegistry);

            DefaultHttpClient httpClient = new DefaultHttpClient(mngr, parameters);

            // Set verifier
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            String response = null;
            try {
                // Any network or I/O exception is stored in error and the response stays null;
                // dispatchResponse then ends with an error.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                response = EntityUtils.toString(httpResponse.getEntity());
            } catch(Exception ex) {
                Log.d("ASyncPost", "Exp: " + ex.getLocalizedMessage());
                error = ex;
            }

            return response;
        }

        protected void dispatchResponse(String response) {
            Log.d("PMGWActivity", "ASyncResponse: " + response);
            // A stored exception takes priority over the mode, so neither handler sees a null
            // response.
            if(error != null) {
                PMGWActivity.this.finishWithError(error);
            } else {
                switch (mode) {
                    case 1:
                        PMGWActivity.this.handleInitResponse(response);
                        break;
                    case 2:
                        PMGWActivity.this.handleResultResponse(response);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending polls so the timer thread makes no Result request after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with a confirmation dialog that cannot be dismissed
        // outside its buttons. The negative button only closes the dialog, and the payment
        // continues.
        new AlertDialog.Builder(this)
                .setTitle("Figyelelem!")
                .setMessage("Bizos benne hogy megszakítja a fizetést és kilép a folyamatból? A fizetés lebonyolításának megszakításával ön vállalja a kockázatot az eseményekért.")
                .setCancelable(false)
                .setPositiveButton("Igen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the request in flight, then ends with a CANCELED transaction
                        // through finishWithCancel.
                        asyncPost.cancel(true);
                        PMGWTransaction transaction = new PMGWTransaction();
                        transaction.setResultCode("CANCELED");
                        transaction.setResultMessage("User cancelled the transaction");
                        finishWithCancel(transaction);
                    }
                }).setNegativeButton("Nem", null)
                .show();
    }
}
