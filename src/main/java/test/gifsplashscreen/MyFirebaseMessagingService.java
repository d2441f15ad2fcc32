/*
 * Turns each incoming push message that has a notification payload into a posted notification. The
 * notification carries the fixed offers title and the message body, and tapping it opens
 * HybridWebView. On Android O and later it first creates a silent, high-importance channel if the
 * channel does not exist yet.
 */
package test.gifsplashscreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.utils.AppConstants;

public class MyFirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        // Only defers to the base class, so the token is not stored or sent anywhere here.
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i("zzzzzz", "recie");
        // A data-only message has no notification payload (getNotification() is null), so it
        // carries no offer text to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Intent intent = new Intent(this, HybridWebView.class);

        // CLEAR_TOP brings an existing HybridWebView to the front by clearing any activities above
        // it, rather than stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // FLAG_ONE_SHOT makes the pending intent usable once, so a tap fires it a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // Notification channels exist only from Android O onward. On older versions the channel id
        // given to the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created only when absent, since a channel's importance and sound
            // cannot be changed by the app after creation.
            if (manager.getNotificationChannel("OffersChannel1") == null) {
                NotificationChannel mChannel = new NotificationChannel(
                        "OffersChannel1", "Offer_Notification",
                        NotificationManager.IMPORTANCE_HIGH);
                // A null sound makes the channel's notifications silent despite high importance.
                mChannel.setSound(null, null);
                manager.createNotificationChannel(mChannel);
            }
        }


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this, "OffersChannel1");
        notificationBuilder.setContentTitle(AppConstants.FCM_TITLE);
        notificationBuilder.setContentText(remoteMessage.getNotification().getBody());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.launcher_icon);
        notificationBuilder.setContentIntent(pendingIntent);
        // The fixed id 0 means each new offer replaces any earlier notification that is still
        // shown, instead of adding another.
        manager.notify(0, notificationBuilder.build());
    }
}
