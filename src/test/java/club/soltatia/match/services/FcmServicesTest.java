/*
 * Tests the two Firebase services by starting them directly with the intents the messaging library
 * delivers. push() sends a data message to FcmListenerService and returns every notification
 * posted so far. A notification appears only when both a title and a message are given, and it
 * opens SplashActivity. The token test checks that a new token reaches the server only once a user
 * is signed in.
 */
package club.soltatia.match.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import club.soltatia.match.activities.SplashActivity;
import device.Device;
import server.ApiServer;

public class FcmServicesTest extends AppTest {

    private static void start(Class<? extends android.app.Service> service, Intent intent) {
        // Calling create and then onStartCommand with start id 1 makes the service handle the
        // intent at once.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private static List<Notification> push(String title, String message) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        start(FcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));
        return shadowOf(Device.app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void dataMessageWithTitleAndMessagePostsNotificationOpeningSplash() {
        // An empty title or a missing message posts nothing, so the list is still empty before the
        // third push.
        assertTrue(push("", "本文").isEmpty());
        assertTrue(push("お知らせ", null).isEmpty());

        Notification notification = push("お知らせ", "新しいメッセージ").get(0);
        // The notification's title is the app name, not the pushed title.
        assertEquals(Device.app().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新しいメッセージ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenReachesServerForSignedInUserOnly() throws Exception {
        ApiServer.User me = me();
        // Before sign-in the token is not sent, and the user's push token stays null.
        start(FcmInstanceIDListenerService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t0"));
        Device.settle();
        assertNull(server.user(me.id).pushToken);

        signIn(me);
        // After sign-in the app's current token reaches the server.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(Device.waitFor(() -> token.equals(server.user(me.id).pushToken)));

        server.user(me.id).pushToken = null;
        Intent started;
        // The loop takes the app's started services in order until it reaches the NEW_TOKEN start,
        // skipping any without an action. That start is then replayed after the server's copy of
        // the token has been cleared.
        do {
            started = shadowOf(Device.app()).getNextStartedService();
        } while (started.getAction() == null || !started.getComponent().getClassName().endsWith("FcmInstanceIDListenerService"));
        start(FcmInstanceIDListenerService.class, started);
        assertTrue(Device.waitFor(() -> token.equals(server.user(me.id).pushToken)));
    }
}
