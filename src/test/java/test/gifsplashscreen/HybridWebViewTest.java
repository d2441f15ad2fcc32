/*
 * Drives the HybridWebView activity under Robolectric and checks what the user sees as pages load,
 * bar and menu items are chosen, Back is pressed and the screen rotates. Robolectric's WebView
 * fetches nothing, so each test plays a page's life itself by calling the installed client's
 * onPageStarted and onPageFinished. It then reads view visibility, the checked bar item and the
 * last URL the view was asked to load. start() sets up the Firebase provider before building the
 * activity, and stop() clears the apps it made, so each test gets a fresh activity and default
 * app.
 */
package test.gifsplashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HybridWebViewTest {

    /**
     * The home address as the page callbacks report it, with a slash; the load itself asks for
     * APP_URL without one, so the activity has to take both as home.
     */
    private static final String HOME = AppConstants.APP_URL + "/";

    /**
     * Kept so the rotation test can push configuration changes through the same lifecycle.
     */
    private ActivityController<HybridWebView> controller;
    private HybridWebView activity;
    private WebView web;

    @Before
    public void start() {
        // The host's part: a device creates this provider when the app's process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "test.gifsplashscreen.firebaseinitprovider");
        // setup() runs create, start and resume and makes the window visible, so the load of
        // APP_URL has already been requested when a test begins.
        controller = Robolectric.buildActivity(HybridWebView.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webView1);
    }

    @After
    public void stop() {
        // Without this the next test's provider would try to create a default app that already
        // exists, which Firebase rejects.
        FirebaseApp.clearInstancesForTest();
    }

    /** Reports the start of a page load as a WebView does. */
    private void started(String url) {
        // Calls the client the activity installed; the favicon is null because no page is really
        // fetched.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }

    /** Reports the end of a page load as a WebView does. */
    private void finished(String url) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private boolean checked(int id) {
        BottomNavigationView bar = activity.findViewById(R.id.bottom_toolbar);
        // Throws a NullPointerException if the bar's menu has no item with this id.
        return bar.getMenu().findItem(id).isChecked();
    }

    @Test
    public void startShowsTheSplashWhileHomeLoadsThenThePageAndBar() {
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
        assertFalse(settings.getBuiltInZoomControls());
        assertTrue(settings.getSaveFormData());
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        // The first load asks for APP_URL exactly, while the callbacks below use HOME with its
        // slash.
        assertEquals(AppConstants.APP_URL, shadowOf(web).getLastLoadedUrl());
        BottomNavigationView bar = activity.findViewById(R.id.bottom_toolbar);
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, bar.getLabelVisibilityMode());
        assertFalse(bar.isItemHorizontalTranslationEnabled());

        // While home loads, the splash runs and the page and bar are INVISIBLE, not GONE, so they
        // keep their place in the layout.
        started(HOME);
        assertEquals(View.VISIBLE, visibility(R.id.gifImageView));
        // The cast assumes the GIF decoded to an Animatable drawable; a plain bitmap would fail
        // here with a ClassCastException.
        assertTrue(((Animatable) activity.gv.getDrawable()).isRunning());
        assertEquals(View.INVISIBLE, visibility(R.id.webView1));
        assertEquals(View.INVISIBLE, visibility(R.id.bottom_toolbar));

        finished(HOME);
        assertEquals(View.INVISIBLE, visibility(R.id.gifImageView));
        assertFalse(((Animatable) activity.gv.getDrawable()).isRunning());
        assertEquals(View.VISIBLE, visibility(R.id.webView1));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_toolbar));
        assertTrue(checked(R.id.action_home));
    }

    @Test
    public void barItemsLoadTheirPagesBehindTheProgressBar() {
        // Home is loaded first, so every load below comes after start; those show the progress
        // bar, not the splash.
        started(HOME);
        finished(HOME);
        BottomNavigationView bar = activity.findViewById(R.id.bottom_toolbar);
        int[] items = {R.id.action_ordernow, R.id.action_extras, R.id.action_review};
        String[] pages = {AppConstants.ORDERS, AppConstants.EXTRAS, AppConstants.REVIEW};
        for (int i = 0; i < items.length; i++) {
            String url = AppConstants.APP_URL + pages[i];
            // Selecting the item runs the bar's listener, which asks the view to load the page
            // before any callback arrives.
            bar.setSelectedItemId(items[i]);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            started(url);
            assertEquals(View.INVISIBLE, visibility(R.id.webView1));
            assertEquals(View.VISIBLE, visibility(R.id.webProgressbar));
            finished(url);
            assertEquals(View.VISIBLE, visibility(R.id.webView1));
            assertEquals(View.INVISIBLE, visibility(R.id.webProgressbar));
            assertTrue(checked(items[i]));
        }
        bar.setSelectedItemId(R.id.action_home);
        assertEquals(AppConstants.APP_URL, shadowOf(web).getLastLoadedUrl());
    }

    /** Opens the options menu with the menu key and taps the item with this title. */
    private void chooseOption(String title) {
        press(KeyEvent.KEYCODE_MENU);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        // The options menu opens as its own window, the last one the window manager added, and its
        // first child is the list of items.
        ListView list = (ListView) ((ViewGroup) views.get(views.size() - 1)).getChildAt(0);
        // Any menu item added or removed breaks every caller of this helper.
        assertEquals(3, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // Items match by title; with no match nothing is clicked and only the caller's URL
            // check fails.
            if (title.equals(((MenuItem) list.getItemAtPosition(i)).getTitle().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionsMenuLoadsItsPagesAndOrderNowHidesTheBarUntilLoaded() {
        finished(HOME);
        chooseOption("Review");
        assertEquals(AppConstants.APP_URL + AppConstants.REVIEW, shadowOf(web).getLastLoadedUrl());
        chooseOption("Home");
        assertEquals(AppConstants.APP_URL, shadowOf(web).getLastLoadedUrl());

        String orders = AppConstants.APP_URL + AppConstants.ORDERS;
        chooseOption("Order Now");
        assertEquals(orders, shadowOf(web).getLastLoadedUrl());
        // Unlike the bar items, Order Now hides the bar as GONE as soon as it is chosen, and the
        // page start keeps it hidden.
        assertEquals(View.GONE, visibility(R.id.bottom_toolbar));
        started(orders);
        assertEquals(View.GONE, visibility(R.id.bottom_toolbar));
        finished(orders);
        // The finish brings the bar back and checks Order Now even though the bar itself was never
        // touched.
        assertEquals(View.VISIBLE, visibility(R.id.bottom_toolbar));
        assertTrue(checked(R.id.action_ordernow));
    }

    @Test
    public void clickedLinkLoadsInTheSameView() {
        String link = AppConstants.APP_URL + "/menu/pizza";
        // A fresh client is enough: it loads the link into the view it is handed and returns true,
        // telling the WebView the app handled the URL.
        assertTrue(new HybridWebClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    private void press(int key) {
        View window = activity.getWindow().getDecorView();
        // Sends both the down and the up event, as a real key press does, then idles so posted
        // work runs.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backWalksTheHistoryThenAsksBeforeClosing() {
        // With history and canGoBack true, Back steps back once in the WebView and shows no
        // dialog.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(AppConstants.APP_URL + AppConstants.ORDERS);
        shadowOf(web).setCanGoBack(true);
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // With no history left, Back asks before closing, naming the app by its app_name string.
        shadowOf(web).setCanGoBack(false);
        press(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Are you sure you want to close " + activity.getString(R.string.app_name) + "?",
                message.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button only dismisses the dialog and the activity keeps running.
        assertFalse(activity.isFinishing());

        press(KeyEvent.KEYCODE_BACK);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationShowsTheSplashOnHomeAndTheProgressBarElsewhere() {
        started(HOME);
        finished(HOME);
        shadowOf(web).pushEntryToHistory(HOME);
        RuntimeEnvironment.setQualifiers("+land");
        // The checks below read the same activity and views, so they hold only if the activity
        // handles the change itself instead of being recreated.
        controller.configurationChange();
        // On the home page a rotation brings the splash back, with page and bar hidden as during
        // the first load.
        assertEquals(View.VISIBLE, visibility(R.id.gifImageView));
        assertEquals(View.INVISIBLE, visibility(R.id.webView1));
        assertEquals(View.INVISIBLE, visibility(R.id.bottom_toolbar));

        finished(HOME);
        shadowOf(web).pushEntryToHistory(AppConstants.APP_URL + AppConstants.EXTRAS);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // Away from home a rotation shows the progress bar over a hidden page instead.
        assertEquals(View.VISIBLE, visibility(R.id.webProgressbar));
        assertEquals(View.INVISIBLE, visibility(R.id.webView1));
    }
}
