/*
 * A WebViewClient that logs every link the user follows and loads it itself in the same view,
 * while its page-start hook only defers to the base class and the page-finish and progress methods
 * do nothing.
 */
package test.gifsplashscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class HybridWebClient extends WebViewClient {

    ProgressBar mProgress;
    Context webContext;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    public void showProgress(ProgressBar mProgressBar) {
    }

    public void setDialog(ProgressBar progressBar) {
        this.mProgress = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String clicked_url) {
        // handle loading urls
        Log.d(HybridWebClient.class.getName(), clicked_url);
        // Loading the address here and returning true tells the WebView that the load is already
        // handled, so it does not start a second one.
        view.loadUrl(clicked_url);
        return true; // always always return true.

    }

}
