/*
 * The start (README): runs the API server stand-in on this machine and the app under Robolectric from
 * the manifest's launcher on a device the server doesn't know, printing what each screen shows.
 */
package device;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("api.port", 0));
        System.setProperty("api.base.url", server.baseUrl());
        System.out.println("API server stand-in at " + server.baseUrl());
        try {
            Device.boot(Device.ANDROID_ID, true, true, false);
            Activity activity = Device.launch().get();
            Dialog shown = null;
            while (activity != null) {
                Device.settle();
                print(activity);
                Activity next = Device.next();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    print(dialog);
                }
                activity = next;
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== Screen " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        texts(activity.getWindow().getDecorView());
    }

    private static void print(Dialog dialog) {
        System.out.println("== Dialog");
        texts(dialog.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
