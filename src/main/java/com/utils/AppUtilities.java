/*
 * Applies WebView settings for the hosted site and then loads its base address; navigateToMenu
 * only loads a given address in the same view.
 */
package com.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class AppUtilities {
    protected WebSettings settings;
    protected WebView webview;

    /**
     * The first four calls go to the settings argument and the rest go to view.getSettings(), so
     * callers pass the view's own settings object to keep every setting on one view.
     */
    public void setAppDefaults(WebView view, WebSettings settings) {
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        view.getSettings().setAppCacheEnabled(true);
        view.getSettings().setDomStorageEnabled(true);

        view.getSettings().setSaveFormData(AppConstants.APP_DEFAULT_VALUE);
        view.getSettings().setSavePassword(AppConstants.APP_DEFAULT_VALUE);
        view.getSettings().enableSmoothTransition();

        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        view.requestFocusFromTouch();

        view.getSettings().setAppCacheEnabled(true);

        // The load comes last so that the first page is fetched with JavaScript, DOM storage and
        // caching already in effect.
        view.loadUrl(AppConstants.APP_URL);
    }

    public void navigateToMenu(WebView view, String s) {
        view.loadUrl(s);
    }

}
