/*
 * Stand-in for Firebase Messaging (com.google.firebase.messaging), not a real push service: only
 * the members this app calls. A data message; its data are the string values of the bundle it is
 * made from (tests make one with new RemoteMessage(bundle)).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Every string extra is kept in this stub, even from and google.-prefixed keys, which
            // the library's getData leaves out.
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
