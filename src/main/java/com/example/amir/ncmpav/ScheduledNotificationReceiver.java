/*
 * Posts a notification when the broadcast arrives. On Android O and later it first creates the
 * "reminder" channel, then builds a notification that opens PermissionsActivity through an
 * immutable PendingIntent.
 */
package com.example.amir.ncmpav;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Fired by the alarm Exit sets one day after quitting: posts a reminder whose tap opens the launcher screen.
 */
public class ScheduledNotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every broadcast; creating a channel again with the same ID does not add a
            // second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, PermissionsActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // Because the ID is always 1, a new reminder replaces an earlier one that is still showing
        // instead of stacking, and setAutoCancel removes it once tapped.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Take some night photos today")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
