/*
 * Stand-in for Firebase Messaging (com.google.firebase.messaging), not a real push service: only
 * the members this app calls. A start with the action com.google.firebase.messaging.NEW_TOKEN and
 * the extra "token" calls onNewToken; a start with com.google.android.c2dm.intent.RECEIVE calls
 * onMessageReceived with the intent's extras as the data message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // Both callbacks run here on the main thread that delivers onStartCommand, whereas the
        // library calls them on a background thread.
        if (FirebaseMessaging.ACTION_NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra(FirebaseMessaging.EXTRA_TOKEN));
        } else if (ACTION_RECEIVE.equals(action)) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
