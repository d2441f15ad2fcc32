/*
 * Checks how MyFirebaseMessagingService turns pushes into notifications. It builds the service
 * under Robolectric, hands it a RemoteMessage made from a bundle and reads what its
 * NotificationManager holds. A push with a notification part must post one; a data-only push must
 * post none.
 */
package test.gifsplashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Hands the push to the service as the SDK does; returns where it posts notifications. */
    private NotificationManager receive(Bundle push) {
        // create() runs the service's onCreate as the system would before delivery, and each call
        // makes a new service.
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(push));
        return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushedOfferPostsASilentNotificationThatOpensTheApp() {
        // A notification payload as the SDK hands it on.
        Bundle push = new Bundle();
        // gcm.n.e set to 1 marks a notification message, so getNotification() is not null and its
        // body comes from gcm.n.body.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.body", "Two pizzas for one tonight");
        push.putString("google.message_id", "offer-1");
        push.putString("from", "/topics/" + AppConstants.TOPIC);
        NotificationManager manager = receive(push);
        Notification notification = shadowOf(manager).getNotification(0);
        // The title comes from AppConstants.FCM_TITLE, since the push carries none.
        assertEquals(AppConstants.FCM_TITLE, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two pizzas for one tonight",
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("OffersChannel1", notification.getChannelId());
        NotificationChannel channel = manager.getNotificationChannel("OffersChannel1");
        // No sound on the channel makes the notification silent on Android 8 and later, where
        // channels decide sound.
        assertNull(channel.getSound());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(HybridWebView.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyPushPostsNothingAndDoesNotCrash() {
        Bundle push = new Bundle();
        // Without gcm.n.e, getNotification() returns null and the service must skip posting.
        push.putString("offer", "Two pizzas for one tonight");
        push.putString("google.message_id", "offer-2");
        assertEquals(0, shadowOf(receive(push)).size());
    }
}
