/*
 * Stand-in for Firebase Messaging (com.google.firebase.messaging), not a real push service: only
 * the members this app calls. getToken() answers a per-install token (a UUID kept in the app's
 * own preferences file "firebase_messaging"). When the token is first made, it is handed to
 * onNewToken of every service declared for com.google.firebase.MESSAGING_EVENT, by starting it
 * with the action com.google.firebase.messaging.NEW_TOKEN and the extra "token".
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String EXTRA_TOKEN = "token";

    private final Application application;

    private FirebaseMessaging(Application application) {
        this.application = application;
    }

    /**
     * The instance for the running application.
     */
    public static FirebaseMessaging getInstance() {
        // A new instance is made on each call in this stub, unlike the library, which returns the
        // single instance of the default FirebaseApp.
        return new FirebaseMessaging(ActivityThread.currentApplication());
    }

    public Task<String> getToken() {
        SharedPreferences preferences = application.getSharedPreferences("firebase_messaging", 0);
        String token;
        synchronized (FirebaseMessaging.class) {
            token = preferences.getString(EXTRA_TOKEN, null);
            if (token != null) {
                return Tasks.forResult(token);
            }
            token = UUID.randomUUID().toString();
            preferences.edit().putString(EXTRA_TOKEN, token).apply();
        }
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(application.getPackageName());
        for (ResolveInfo info : application.getPackageManager().queryIntentServices(query, 0)) {
            application.startService(new Intent(ACTION_NEW_TOKEN)
                    .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                    .putExtra(EXTRA_TOKEN, token));
        }
        // The task is returned already complete in this stub, unlike the library's, which
        // completes only after the token is fetched from Firebase's servers.
        return Tasks.forResult(token);
    }
}
