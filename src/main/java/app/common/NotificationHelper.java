/*
 * Posts and removes one ongoing notification that reopens MainActivity when tapped. Both methods
 * use id 1001, so showing again replaces the posted notification and cancelling removes it. On
 * Android 8 and later the channel is registered first, because a notification that names an
 * unregistered channel is not shown.
 */
package app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import solmenia.app.translatez.R;
import solmenia.app.translatez.activity.MainActivity;

public class NotificationHelper {

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1001);
    }

    public static void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to the builder below. Registering an
            // existing id again does not create a second channel.
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID", "translatez_channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Show input on notification bar");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_small);
        notificationLayout.setImageViewResource(R.id.icon, R.drawable.ic_launcher_foreground);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContent(notificationLayout)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(false)
                .setOngoing(true);

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top instead of starting a
        // new copy. The extra marks the launch as coming from the notification.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from_notification", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        if (notificationManager != null) {
            notificationManager.notify(1001, builder.build());
        }
    }

}
