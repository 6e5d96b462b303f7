/*
 * Registers as a broadcast receiver whose onReceive body is empty, so a delivered intent causes no
 * work or state change.
 */
package club.soltatia.match.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intentionally does nothing.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    public ReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
