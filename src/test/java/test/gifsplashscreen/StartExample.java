/*
 * Starts the activity and plays one page load through its client by hand. It prints which of page,
 * splash and bar show before and after the finish, then draws the window to a PNG. The callback
 * URL is derived from the address the view was asked to load, so the run follows whatever address
 * the app uses.
 */
package test.gifsplashscreen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, with Robolectric as the host: run it with
 * mvn test -Dtest=StartExample. It saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws IOException {
        // A device creates this provider when the app's process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "test.gifsplashscreen.firebaseinitprovider");
        HybridWebView activity = Robolectric.buildActivity(HybridWebView.class).setup().get();
        WebView web = activity.findViewById(R.id.webView1);

        // Robolectric's WebView loads nothing, so this reports the page as a WebView would: the
        // address it was asked for, with the "/" of an empty path.
        String asked = shadowOf(web).getLastLoadedUrl();
        // A bare scheme and host, with an empty path, gains a slash; an address with a path such
        // as /orders passes unchanged.
        String url = Uri.parse(asked).getPath().isEmpty() ? asked + "/" : asked;
        System.out.println("Loading " + asked);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // Printed between the two callbacks, so the output shows the loading state and then the
        // loaded one.
        print(activity);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        print(activity);

        View screen = activity.getWindow().getDecorView();
        // The decor view got its size in the setup pass, and native graphics mode makes draw()
        // paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, under mvn test the project folder, so
        // target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FirebaseApp.clearInstancesForTest();
    }

    private static void print(HybridWebView activity) {
        Menu bar = ((BottomNavigationView) activity.findViewById(R.id.bottom_toolbar)).getMenu();
        // Stays none when no item is checked; if several were, the last one wins.
        String checked = "none";
        for (int i = 0; i < bar.size(); i++) {
            if (bar.getItem(i).isChecked()) {
                checked = bar.getItem(i).getTitle().toString();
            }
        }
        System.out.println("page " + shown(activity, R.id.webView1) + ", splash "
                + shown(activity, R.id.gifImageView) + ", bar " + shown(activity, R.id.bottom_toolbar)
                + ", checked: " + checked);
    }

    private static String shown(HybridWebView activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
