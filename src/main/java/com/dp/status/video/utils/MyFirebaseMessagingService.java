/*
 * Shows a system notification for each incoming Firebase Cloud Messaging message that has a
 * notification body, and logs refreshed registration tokens. onMessageReceived takes the body and
 * passes it to showNotification. showNotification builds a tap intent to SplashActivity, registers
 * the channel on API 26 and up, and posts under one fixed id.
 */
package com.dp.status.video.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dp.status.video.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sky.editor.dpvideo.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Does nothing when message is null. Tapping the notification reopens SplashActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing instance are cleared.
     */
    private void showNotification(String message) {
        if (message != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_ONE_SHOT alone,
            // which lets the pending intent be sent once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE );
            else
                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);

            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // From API 26 the system shows a notification only if a channel with this id is
            // registered, so it is registered below before notify.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "123456")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel("123456", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

            // Every call posts with the same id 123, so a new message replaces the one still shown
            // rather than adding a second entry.
            notificationManager.notify(123, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // data-only messages carry no notification payload
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A null body, as for data-only messages, makes showNotification return without posting
        // anything.
        showNotification(notification != null ? notification.getBody() : null);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The new token is only logged under the tag "Token" before the superclass call; nothing
        // here sends it anywhere.
        Log.i("Token", token);
        super.onNewToken(token);
    }
}
