/*
 * Starts a hosted payment by packing an order, a Basic credential, a device description and the
 * chosen endpoint into an Intent for PMGWActivity, then forwards outcomes to the app's
 * IPMGWListener. startPayment stores this controller as the communication target in the shared
 * PMGWSettings singleton, and the four interface callbacks at the end each pass straight to one
 * listener method. The listener must be set before startPayment, because a missing working mode is
 * reported through it at once. The nested AsyncTask posts a request off the main thread and hands
 * the parsed JSON to handleResult, which sorts result codes into finished or failed.
 */
package hu.raltatro.paymentgateway.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PMGWPaymentController implements PMGWActivity.IInternalCommunication {

	/**
	 * Sent as the first field of the client info record.
	 */
	private String version = "1.00";
	private IPMGWListener listener;
	private Context context = null;
	private PMGWSettings settings;
	private PMGWPaymentControllerAsyncPost asyncPost = null;
	
	/**
	 * The context starts the activity and supplies system services; settings are read when
	 * startPayment runs, not here, so later changes to the singleton still apply.
	 */
	public PMGWPaymentController(Context context) {
		super();
		
		this.context = context;
		
		settings = PMGWSettings.getInstance();
	}
	
	public void setListener(IPMGWListener listener) {
		this.listener = listener;
	}
	
	public void startPayment(PMGWOrder order) {
		// Whatever later reads settings.getCommunication() reaches this controller; the controller
		// that most recently started a payment replaces any earlier one.
		settings.setCommunication(this);
		
		Intent intent = new Intent(this.context, PMGWActivity.class);
		
		intent.putExtra("TheOrder", order);
		// Credentials and device info are built before the URL check, so they are computed even on
		// the failing path.
		intent.putExtra("TheAuth", buildAuthHeader());
		intent.putExtra("TheUA", buildClientInfo());
		intent.putExtra("TheStoreName", settings.getStoreName());
		intent.putExtra("ThePublicKey", settings.getPublicKey());
		intent.putExtra("ThePackageName", context.getApplicationContext().getPackageName());
		
		String url = getServerUrl();
		// The URL is null only when the working mode is neither Test nor Live; then no activity
		// starts and the listener gets an "Error" transaction.
		if (url == null) {
			PMGWTransaction error = new PMGWTransaction();
			
			error.setResultCode("Error");
			error.setResultMessage("No operation mode (use Live or Test)");
			
			listener.PMGWDidFailWithError(error);
		} else {
			intent.putExtra("TheUrl", getServerUrl());
			
			context.startActivity(intent);
		}
	}
	
	/**
	 * SUCCESSFUL, PENDING and CANCELED all end in PMGWProcessDidFinishedWithTransaction; any other
	 * code, e.g. "DECLINED", goes to the failure callback. The comparison is case-sensitive, so
	 * "Successful" counts as a failure.
	 */
	private void handleResult(JSONObject jTraData) {
		PMGWTransaction aTra = PMGWTransaction.fromJson(jTraData);
		
		String rc = aTra.getResultCode();
		if (!rc.contentEquals("SUCCESSFUL")) {
			if (!rc.contentEquals("PENDING")) {
				if (!rc.contentEquals("CANCELED")) {
					listener.PMGWDidFailWithError(aTra);
					return;
				}
			}
		}
		
		listener.PMGWProcessDidFinishedWithTransaction(aTra);
	}
	
	/**
	 * Builds a "Key:value|" record, appends the MD5 hex of the whole record after one more "|",
	 * and returns it Base64-encoded without line breaks, so a receiver can recompute the digest
	 * over everything before the last "|".
	 */
	private String buildClientInfo() {
		StringBuilder text = new StringBuilder();
		
		text.append("Version:" + version + "|");
		
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String uuid = info.getMacAddress();
		// Falls back to the android_id setting when no MAC address is reported, or only the fixed
		// placeholder that Android 6 and later report to apps. Either way only its MD5 hex is sent.
		if (uuid == null || uuid.equals("02:00:00:00:00:00")) {
			uuid = Settings.System.getString(context.getContentResolver(), "android_id");
		}
		// Only the hash of the identifier is sent, never the raw value.
		uuid = md5Hex(uuid);
		text.append("UUID:" + uuid + "|");
		
		String osName = "Android OS (" + System.getProperty("os.version") + ")";
		text.append("System Name:" + osName + "|");
		
		text.append("System Version:" + Build.VERSION.RELEASE + "|");
		
		text.append("Model:" + Build.MANUFACTURER + "|");
		
		String detailedModel = Build.MODEL + " (" + Build.PRODUCT + ")";
		text.append("Detailed Model:" + detailedModel + "|");
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		// Height comes first, e.g. "1920x1080" on a phone held upright.
		String sizeDescription = dp.getHeight() + "x" + dp.getWidth();
		text.append("Resolution:" + sizeDescription + "|");
		
		// Width 1080 and height 1920 gives Portrait, equal sides give Square, anything else stays
		// Landscape.
		String oriDescription = "Landscape";
		if (dp.getWidth() == dp.getHeight()) {
			oriDescription = "Square";
		} else { 
		    if (dp.getWidth() < dp.getHeight()) { 
				oriDescription = "Portrait";
			}
		}
		text.append("Orientation:" + oriDescription + "|");
		
		StatFs ss = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		// Both values are cast to long before multiplying: 1,000,000 blocks of 4096 bytes is
		// 4,096,000,000, past the int range; dividing by 1048576 then gives 3906 MB, truncated.
		long totalSpace = (long)ss.getBlockCount() * (long)ss.getBlockSize();
		totalSpace /= (1024 * 1024);
		String ssDescription = totalSpace + "MB";
		text.append("Disk Space:" + ssDescription + "|");
		
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		// Bytes to whole megabytes, truncated.
		long availableMem = memInfo.availMem / 1048576L;
		String memDescription = availableMem + "MB";
		text.append("Free Memory:" + memDescription + "|");
		
		text.append("Processor Speed:Nincs");
		
		String digest = md5Hex(text.toString());
		text.append("|" + digest);
		
		return Base64.encodeToString(text.toString().getBytes(), Base64.NO_WRAP);
	}
	
	/**
	 * HTTP Basic form: store "shop" with password "pw" gives "Basic c2hvcDpwdw==". A null store
	 * name or password is appended as the text "null".
	 */
	private String buildAuthHeader() {
		StringBuilder sb = new StringBuilder();
		sb.append(settings.getStoreName());
        sb.append(":");
        sb.append(settings.getPassword());            

        String credentials = Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);
        
        sb = new StringBuilder();
        sb.append("Basic ");
        sb.append(credentials);
        
        return sb.toString();
	}
	
	/**
	 * Each digest byte becomes two lowercase hex digits, high nibble first, so MD5's 16 bytes give
	 * 32 characters; the 0xf0 mask keeps negative bytes from sign-extending, e.g. 0xA3 becomes
	 * "a3".
	 */
	private String md5Hex(String message) {
		StringBuilder hexString = null;
        try{
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(message.getBytes());
            byte[] messageDigestArray = messageDigest.digest();
            hexString = new StringBuilder(messageDigestArray.length << 1);
            for (byte messageDigestByte : messageDigestArray) {
                hexString.append(Character.forDigit((messageDigestByte & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit(messageDigestByte & 0x0f, 16));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString.toString();
    }
	
	/**
	 * The mode picks a built-in host; a configured serverUrl replaces it only in Test or Live
	 * mode, with "api/rest/" appended, so the base needs a trailing "/": ".../pmgw/" gives
	 * ".../pmgw/api/rest/".
	 */
	private String getServerUrl() {
		String url = null;
		
		switch (settings.getWorkingMode()) {
		case Test:
			url = "https://test.payments.example/api/rest/";
			break;
		case Live:
			url = "https://payments.example/api/rest/";
			break;
		default:
			url = null;
			break;
		}
		if (url != null && settings.getServerUrl() != null) {
			url = settings.getServerUrl() + "api/rest/";
		}
		
		return url;
	}
	
	/**
	 * sendRequest runs on a worker thread and handleResponse on the main thread via onPostExecute;
	 * the error field carries a failure from one to the other.
	 */
	private class PMGWPaymentControllerAsyncPost extends AsyncTask<HttpPost, Void, JSONObject> {
		
		PMGWPaymentController controller;
		private Exception error;

	    protected JSONObject sendRequest(HttpPost... postObjects) {
	    	JSONObject result = null;
	    	// Only the first post passed to execute is sent.
	    	HttpPost postObject = postObjects[0];
	    	X509HostnameVerifier hostNameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	    	DefaultHttpClient client = new DefaultHttpClient();
	    	HttpParams httpParameters = client.getParams();
	    	// Set the timeout in milliseconds until a connection is established.
	    	int timeoutConnection = 60000;
	    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    	// Set the default socket timeout (SO_TIMEOUT)
	    	// in milliseconds which is the timeout for waiting for data.
	    	int timeoutSocket = 60000;
	    	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	    	SchemeRegistry registry = new SchemeRegistry();
	    	SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
	    	socketFactory.setHostnameVerifier(hostNameVerifier);
	    	// Only https on port 443 is registered for the client that actually sends the request.
	    	registry.register(new Scheme("https", socketFactory, 443));
	    	SingleClientConnManager manager = new SingleClientConnManager(client.getParams(), registry);
	    	// httpParameters came from the first client and were given both 60-second timeouts, so
	    	// this client gets them too.
	    	DefaultHttpClient httpClient = new DefaultHttpClient(manager, httpParameters);
	        // This changes the process-wide default for HttpsURLConnection, not just this
	        // HttpClient request.
	        HttpsURLConnection.setDefaultHostnameVerifier(hostNameVerifier);
	        
	        try {
	        	HttpResponse response = httpClient.execute(postObject);
	            String serverResponse = EntityUtils.toString(response.getEntity());
	            
	            result = new JSONObject(serverResponse);
	        } catch (Exception e) {
	        	error = e;
	        }
	        
	        return result;
	    }
	    
	    protected void handleResponse(JSONObject jObject) {
	    	if (error != null) {
	    		PMGWTransaction info = new PMGWTransaction();
	    		info.setResultCode("Error");
	    		info.setResultMessage(error.getLocalizedMessage());
	    		controller.listener.PMGWDidFailWithError(info);
	    	} else {
	    		controller.handleResult(jObject);
	    	}
	    }

	    @Override
	    protected JSONObject doInBackground(HttpPost... httpPosts) {
	        return sendRequest(httpPosts);
	    }

	    @Override
	    protected void onPostExecute(JSONObject result) {
	        handleResponse(result);
	    }
	}
	
	/**
	 * Callbacks the host app implements; a CANCELED result from handleResult arrives on
	 * PMGWProcessDidFinishedWithTransaction, while notifyCancel arrives on
	 * PMGWProcessTerminatedByUser.
	 */
	public interface IPMGWListener {
		
		public void PMGWInitializationFinishedWithTransactionID(String transactionID);
		
		public void PMGWProcessTerminatedByUser();
		
		public void PMGWProcessDidFinishedWithTransaction(PMGWTransaction transaction);
		
		public void PMGWDidFailWithError(PMGWTransaction information);
	}

	@Override
	public void onResponse(String transactionID) {
		listener.PMGWInitializationFinishedWithTransactionID(transactionID);
	}

	@Override
	public void notifyCancel(PMGWTransaction aInfo) {
		listener.PMGWProcessTerminatedByUser();
	}

	@Override
	public void notifyError(PMGWTransaction aInfo) {
		listener.PMGWDidFailWithError(aInfo);
	}

	@Override
	public void notifySuccess(PMGWTransaction aInfo) {
		listener.PMGWProcessDidFinishedWithTransaction(aInfo);
	}
}
