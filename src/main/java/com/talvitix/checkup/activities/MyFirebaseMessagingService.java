package com.talvitix.checkup.activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.talvitix.checkup.R;
import com.talvitix.checkup.utils.CustomLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CustomLogger.log("ContentValues", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            CustomLogger.log("ContentValues", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            CustomLogger.log("ContentValues", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Title and body come from the notification payload. msgType and msgID come from the data
        // map and are null when those keys are absent.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String messageTitle = notification != null ? notification.getTitle() : null;
        String messageText = notification != null ? notification.getBody() : null;
        String msgType = remoteMessage.getData().get("msgType");
        String msgID = remoteMessage.getData().get("msgID");

        // Show a local notification for the received message.
        sendNotification(messageTitle, messageText, msgType, msgID);
    }

    private void sendNotification(String messageTitle, String messageText, String msgType, String msgID) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(messageTitle)
                .setContentText(messageText)
                .setAutoCancel(true);

        // Tapping the notification opens Splash with msgType and msgID as extras.
        Intent resultIntent = new Intent(this, Splash.class);
        resultIntent.putExtra("msgType", msgType);
        resultIntent.putExtra("msgID", msgID);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // The notification ID is whole seconds modulo Integer.MAX_VALUE. For example,
        // 5,000,000,000,500 ms gives 5,000,000,000 s, which wraps to 705,032,706. Two messages in
        // the same second get the same ID, so the second replaces the first. The ID is also the
        // request code, so each notification keeps its own msgType and msgID.
        int notificationId = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        notificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
