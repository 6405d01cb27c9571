package hu.ralsaza.besttaxi.activities.core;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.interfaces.IWebViewDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

/**
 * Activity for display a "webpage" like content for the user.
 */
public class WebViewActivity extends BaseActivity implements IWebViewDialogListener {
	public static String CONTENT_ARGS = "urlContentArgs";
	public static String TITLE_ARGS = "title";

	WebView webView;

	Button closeButton;
	String title = "";
	String contentUrl;

	/**
	 * In this method are assigned the screen elements and their listeners, and we
	 * check also the arguments.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_webview);

		webView = (WebView) findViewById(R.id.dialogWebViewContent);
		closeButton = (Button) findViewById(R.id.webViewDialogButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button acts only when OnClickHelper.occupy() returns true.
				if (OnClickHelper.occupy()) {
					finish();
				}
			}
		});

		// If CONTENT_ARGS is missing, contentUrl stays null when it is passed to loadUrl.
		if (getIntent().getStringExtra(CONTENT_ARGS) != null) {
			contentUrl = getIntent().getStringExtra(CONTENT_ARGS);
		}
		// The action bar title changes only when a title extra is given; otherwise the empty
		// default is kept.
		if (getIntent().getStringExtra(TITLE_ARGS) != null) {
			title = getIntent().getStringExtra(TITLE_ARGS);
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Because the client and settings are applied in onResume, the page is reloaded every time
		// the activity comes back to the foreground.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setScrollbarFadingEnabled(false);
		webView.setWebViewClient(new ProgressWebClientClass());
		webView.loadUrl(contentUrl);
	}
	
	@Override
	public void disableAllLayoutElement() {
		// Not used for the modal window
	}

	@Override
	public void enableAllLayoutElement() {
		// Not used for the modal window
	}

	@Override
	public void onWebViewDialogDismissed() {
		finish();//finish when the dialog is dismissed.
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private class ProgressWebClientClass extends WebViewClient {
		/**
		 * A new dialog is created and shown for every page start, and onPageFinished dismisses the
		 * latest one.
		 */
		ProgressDialog pd = null;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pd = new ProgressDialog(WebViewActivity.this);
			pd.setTitle(R.string.please_wait);
			pd.setMessage(getString(R.string.page_loading));
			pd.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pd.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link inside this WebView instead of handing it to
			// another app.
			return false;
		}
	}
}
