/*
 * Main screen that shows the hosted site in a WebView, with a bottom bar and an options menu that
 * load fixed pages built from the base address plus a path. onCreate subscribes to the offers
 * topic, reads the splash GIF from assets, installs the inner WebClients and applies AppUtilities
 * defaults, which starts the first load. At each page start, showSplash uses the showsplash flag
 * to play the GIF over the home page only once, while other pages hide the view behind a progress
 * bar. At each page finish both are hidden and the bottom item matching the address is ticked.
 * Back first walks web history, then asks before closing.
 */
package test.gifsplashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.utils.AppConstants;
import com.utils.AppUtilities;
import com.utils.BottomNavigationViewHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class HybridWebView extends AppCompatActivity {

    WebView hybridAppView;
    AppUtilities util;
    BottomNavigationView bottom;
    Menu bottomMenu;
    Activity activity;
    ImageView splashImg;
    GifImageView gv;
    ProgressBar mProgress;
    Context context;
    /**
     * Becomes true once the GIF has been started for the home page, after which showSplash skips
     * it. onConfigurationChanged and onDestroy set it back to false.
     */
    boolean showsplash;

    /**
     * Request code for the Play services error dialog shown in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework refuses window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        activity = this;

        // Subscribing to the topic lets the messages handled by MyFirebaseMessagingService reach
        // this device.
        FirebaseMessaging.getInstance().subscribeToTopic(AppConstants.TOPIC);

        hybridAppView = findViewById(R.id.webView1);
        splashImg = findViewById(R.id.splashImg);
        splashImg.setVisibility(View.INVISIBLE);
        gv = findViewById(R.id.gifImageView);
        bottom = findViewById(R.id.bottom_toolbar);
        BottomNavigationViewHelper.disableShiftMode(bottom);

        mProgress = findViewById(R.id.webProgressbar);
        // The bar starts hidden and showsplash starts false, so the first home-page load plays the
        // GIF instead.
        mProgress.setVisibility(View.GONE);
        showsplash = false;

        // try-with-resources closes the asset stream. If the asset cannot be read, the IOException
        // is swallowed and the GIF view gets no frames, but setup carries on.
        try (InputStream splashGif = getAssets().open("splash.gif")) {
            byte[] bytes = IOUtils.toByteArray(splashGif);
            gv.setBytes(bytes);
        } catch (IOException e) {


        }

        WebSettings settings = hybridAppView.getSettings();

        util = new AppUtilities();
        new HybridWebClient();
        // The client is installed before setAppDefaults triggers the first load, so onPageStarted
        // fires for that load and the splash appears.
        hybridAppView.setWebViewClient(new WebClients());
        hybridAppView.setWebChromeClient(new WebChromeClient());
        util.setAppDefaults(hybridAppView, settings);

       bottom.setSelected(false);

        // Each item loads the base address plus its path, for example the order item loads base +
        // "/ordernow/". Returning true marks the tapped item as selected, even for an id that
        // matches no case.
        bottom.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_home:
                                String url = AppConstants.APP_URL;
                                util.navigateToMenu(hybridAppView, url);
                                break;
                            case R.id.action_ordernow:
                                url = AppConstants.APP_URL + AppConstants.ORDERS;
                                util.navigateToMenu(hybridAppView, url);
                                break;
                            case R.id.action_extras:
                                url = AppConstants.APP_URL + AppConstants.EXTRAS;
                                util.navigateToMenu(hybridAppView, url);
                                break;
                            case R.id.action_review:
                                url = AppConstants.APP_URL + AppConstants.REVIEW;
                                util.navigateToMenu(hybridAppView, url);
                                break;
                        }
                        return true;
                    }
                });
    }

    public Context prefContext() {
        return this;
    }

    /**
     * Runs when the framework hands over an orientation change without recreating the activity.
     * Clearing the flag lets showSplash replay the GIF if the current page is home, or otherwise
     * hide the view behind the progress bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showsplash = false;
            showSplash(hybridAppView, hybridAppView.getUrl());
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showsplash = false;
            showSplash(hybridAppView, hybridAppView.getUrl());
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        showsplash = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    /**
     * Mirrors the bottom bar, but "order now" also hides the bottom bar. The bar stays hidden only
     * until WebClients.onPageFinished makes it visible again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String url;

        switch (item.getItemId()) {
            case R.id.action_home:
                url = AppConstants.APP_URL;
                util.navigateToMenu(hybridAppView, url);
                break;
            case R.id.action_ordernow:
                url = AppConstants.APP_URL + AppConstants.ORDERS;
                util.navigateToMenu(hybridAppView, url);
                bottom.setVisibility(View.GONE);
                break;
            case R.id.action_review:


                url = AppConstants.APP_URL + AppConstants.REVIEW;
                util.navigateToMenu(hybridAppView, url);
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes to the previous web page while history exists. Otherwise it falls through to the
     * framework, which leads to onBackPressed and its confirmation dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && hybridAppView.canGoBack()) {
            hybridAppView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
// Show Alert
        String title = getString(R.string.app_name);
        String msg = "Are you sure you want to close " + getString(R.string.app_name) + "?";

        AlertDialog.Builder builder = new AlertDialog.Builder(HybridWebView.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button reports which as DialogInterface.BUTTON_POSITIVE (-1).
                // Because -1 != 1, the toast reads "yes" before the activity finishes.
                Toast.makeText(HybridWebView.this.getApplicationContext(),
                        which != 1 ? "yes" : "No",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // A null listener means "No" only dismisses the dialog.
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Page lifecycle callbacks that drive the splash, the progress bar and the bottom bar's
     * checked item.
     */
    class WebClients extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load every followed link itself, inside this same
            // view.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Whatever showSplash revealed at page start is undone here: the GIF, image and
            // progress bar are hidden, and the page and bottom bar are shown.
            gv.stopAnimation();
            gv.setVisibility(View.INVISIBLE);
            splashImg.setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
            bottom.setVisibility(View.VISIBLE);


            // Exact string matches, for example base + "/ordernow/". An address with a query or
            // anchor matches no branch, so the previously checked item stays checked.
            if (url.equals(AppConstants.APP_URL + AppConstants.ORDERS)) {

                // setCheckable comes before setChecked because a check mark only takes effect on a
                // checkable item.
                bottom.getMenu().findItem(R.id.action_ordernow).setCheckable(true);
                bottom.getMenu().findItem(R.id.action_ordernow).setChecked(true);

            }
            if (url.equals(AppConstants.APP_URL + AppConstants.REVIEW)) {
                bottom.getMenu().findItem(R.id.action_review).setCheckable(true);
                bottom.getMenu().findItem(R.id.action_review).setChecked(true);
            }

            // Dropping the last character lets base + "/" match home. A bare base address without
            // the slash loses its final letter and does not match, and an empty url makes
            // substring throw.
            if (AppConstants.APP_URL.equals(url.substring(0, url.length() - 1))) {
                bottom.getMenu().findItem(R.id.action_home).setCheckable(true);
                bottom.getMenu().findItem(R.id.action_home).setChecked(true);

            }
            if (url.equals(AppConstants.APP_URL + AppConstants.EXTRAS)) {
                bottom.getMenu().findItem(R.id.action_extras).setCheckable(true);
                bottom.getMenu().findItem(R.id.action_extras).setChecked(true);

            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("zzzload", url);
            // Every load start goes through showSplash, so each page shows either the splash or
            // the progress bar until onPageFinished.
            showSplash(view, url);

        }
    }

    // Home page shows the GIF splash once; other pages show the progress bar
    private void showSplash(final WebView view, String url) {

        Log.i("zzz", String.valueOf(showsplash));
        // Same home test as in onPageFinished. For example, base + "/" becomes base and matches,
        // while base + "/review/" becomes base + "/review" and does not.
        if (AppConstants.APP_URL.equals(url.substring(0, url.length() - 1))) {

            if (!showsplash) {
                view.setVisibility(View.INVISIBLE);
                splashImg.setVisibility(View.VISIBLE);
                gv.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.INVISIBLE);

                // The GIF plays and the bottom bar hides while the home page loads. Setting the
                // flag then keeps later home loads from replaying it.
                gv.startAnimation();
                bottom.setVisibility(View.INVISIBLE);
                showsplash = true;
            }

        } else {
            // Non-home pages stay hidden behind the progress bar until onPageFinished.
            view.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts pixel size to inches per axis and takes the diagonal. For example, 1200x1920 pixels
     * at 240 dpi gives 5 by 8 inches, a diagonal of about 9.43, which counts as a tablet because
     * it is at least 7.
     */
    private boolean checkIsTablet() {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;

        double diagInches = Math.sqrt(
                Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        Log.i("SSSSSSSSSSSSSSSSSSSSSSS", String.valueOf(diagInches));
        return (diagInches >= 7.0);
    }

    /**
     * Returns true only when Play services reports SUCCESS. A user-resolvable error shows Google's
     * fix dialog, any other error closes the activity, and both of these paths return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("ZZZZ", "This device is not supported");
                finish();
            }
            return false;
        }
        return true;
    }

}
