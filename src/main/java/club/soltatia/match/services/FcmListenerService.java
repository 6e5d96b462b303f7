/*
 * Turns incoming Firebase data messages into system notifications. A message is shown only when
 * its data map has a non-empty title and a non-empty message. The message becomes the content text
 * and, split on newlines, the lines of an inbox style. The app name is shown as the title, a tap
 * opens SplashActivity, and each notification gets a random id so that a new one normally does not
 * replace an earlier one.
 */
package club.soltatia.match.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import club.soltatia.match.R;
import club.soltatia.match.activities.SplashActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import utils.StringUtils;

public class FcmListenerService extends FirebaseMessagingService {
    public FcmListenerService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = remoteMessage.getData();
        // The title is only checked here and is not displayed; setContentTitle below uses the app
        // name instead.
        if (StringUtils.isEmpty(data.get("title"))) return;
        if (StringUtils.isEmpty(data.get("message"))) return;

        // Notification channels exist only from API 26 (O). Creating a channel again with the same
        // id does not add a second one.
        if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT){
            NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id), getString(R.string.app_name),NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nm.createNotificationChannel(channel);
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // requireNonNull cannot throw here because the message was checked above. For example, the
        // text "a\nb" gives two inbox lines, "a" and "b".
        String[] lines = Objects.requireNonNull(data.get("message")).split("\n");
        for (String line : lines) {
            inboxStyle.addLine(line);
        }

        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(this, SplashActivity.class);
        // Request code 0 and an equal intent make every notification share the same PendingIntent,
        // and each one opens SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.channel_id))
                .setSmallIcon(R.mipmap.ic_notice)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("message"))
                .setStyle(inboxStyle)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSound(ringtoneUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true);

        if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT){
            builder.setChannelId(getString(R.string.channel_id));
        }
        // The id is the hash of a random UUID, so two notifications replace each other only if
        // their hashes happen to be equal.
        nm.notify(UUID.randomUUID().hashCode(), builder.build());
    }
}
