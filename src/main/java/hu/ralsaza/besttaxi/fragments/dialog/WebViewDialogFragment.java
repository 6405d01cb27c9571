/*
 * Shows an HTML string inside a dialog with a single confirm button. The show methods store the
 * string in the arguments. build creates a WebView with JavaScript on, loads the string directly
 * as text/html, and adds a button that first notifies the listener and then dismisses.
 * ProgressWebClientClass keeps a progress dialog on screen from each page start to its finish.
 */
package hu.ralsaza.besttaxi.fragments.dialog;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.interfaces.IWebViewDialogListener;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

public class WebViewDialogFragment extends SimpleDialogFragment {

    public static int WEBVIEW_DIALOG_REQUEST_CODE = 16868;
    private static String TAG = "webview-dialog";
    /**
     * Bundle key for the HTML string; getWebContent reads the same key.
     */
    private static String WEB_CONTENT_ARGS = "webContent";

    WebView webView;

    /**
     * Set in onActivityCreated, with the target fragment taking precedence over the activity; it
     * may stay null, hence the check in the button handler.
     */
    private IWebViewDialogListener mListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment tempFragment = getTargetFragment();
        if (tempFragment != null && tempFragment instanceof IWebViewDialogListener) {
            mListener = (IWebViewDialogListener) tempFragment;
        } else if (getActivity() instanceof IWebViewDialogListener) {
            mListener = (IWebViewDialogListener) getActivity();
        }
    }

    public static void show(FragmentActivity context, String webContent) {
        WebViewDialogFragment dialog = new WebViewDialogFragment();

        Bundle args = new Bundle();
        args.putString(WEB_CONTENT_ARGS, webContent);
        dialog.setArguments(args);

        dialog.show(context.getSupportFragmentManager(), TAG);
    }

    /**
     * Same as the two-argument show, but also records a target fragment and request code, so that
     * fragment becomes the preferred listener.
     */
    public static void show(FragmentActivity context, Fragment fragment,
                            int requestCode, String webContent) {
        WebViewDialogFragment dialog = new WebViewDialogFragment();

        Bundle args = new Bundle();
        args.putString(WEB_CONTENT_ARGS, webContent);
        dialog.setArguments(args);

        dialog.setTargetFragment(fragment, requestCode);
        dialog.show(context.getSupportFragmentManager(), TAG);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // Built with the application context, not the activity; the progress dialog below uses the
        // activity instead.
        webView = new WebView(getActivity().getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ProgressWebClientClass());

        builder.setPositiveButton(R.string.suspend_confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when OnClickHelper.occupy() returns true. The listener is told before
                // dismiss, so it still runs while the dialog is showing.
                if (OnClickHelper.occupy()) {
                    if (mListener != null)
                        mListener.onWebViewDialogDismissed();

                    dismiss();
                }
            }
        });

        // Loads the string as data rather than fetching a URL; the null base URL gives the content
        // no origin for relative links.
        webView.loadDataWithBaseURL(null, getWebContent(), "text/html", "UTF-8", null);

        builder.setView(webView);

        return builder;
    }

    private String getWebContent() {
        return getArguments().getString(WEB_CONTENT_ARGS);
    }

    private class ProgressWebClientClass extends WebViewClient {
        /**
         * Replaced on every onPageStarted, so onPageFinished dismisses only the most recent
         * dialog.
         */
        ProgressDialog pd = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Needs the activity as its context because a dialog needs a window, which the
            // application context lacks.
            pd = new ProgressDialog(getActivity());
            pd.setTitle(R.string.please_wait);
            pd.setMessage(WebViewDialogFragment.this.getString(R.string.page_loading));
            pd.show();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pd.dismiss();
        }
    }
}
