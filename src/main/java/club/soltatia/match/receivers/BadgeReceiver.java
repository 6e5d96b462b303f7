package club.soltatia.match.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


/**
 * Relays badge counts from a broadcast to the last Handler set. The field is static, so one
 * setHandler call serves every instance.
 */
public class BadgeReceiver extends BroadcastReceiver {

    public static Handler handler;

    public BadgeReceiver() {
    }

    public void setHandler(Handler val){
        handler = val;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // With no handler or no extras there is nothing to forward, so the broadcast is dropped.
        if ((handler == null) || (bundle == null)) {
            return;
        }

        // Forward the badge counts to the registered handler
        Message message = new Message();
        Bundle result = new Bundle();
        // Missing keys read as 0.
        result.putInt("chatCount", bundle.getInt("chatCount"));
        result.putInt("supportCount", bundle.getInt("supportCount"));
        message.setData(result);
        handler.sendMessage(message);
    }
}
