/*
 * Runs BadgeJobService directly and checks where its unread counts appear. The first test signs in
 * with three unread messages, two from another user and one from sender 0, and follows the counts
 * onto the home toolbar and the account screen. The second shows the work succeeding with only
 * stored ids and failing without a device id. actionView and badge reach the custom view behind a
 * toolbar menu item.
 */
package club.soltatia.match.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

import org.junit.Test;

import java.time.LocalDate;

import club.soltatia.match.AppTest;
import club.soltatia.match.MyApplication;
import club.soltatia.match.R;
import club.soltatia.match.activities.AccountActivity;
import club.soltatia.match.activities.HomeActivity;
import device.Device;
import server.ApiServer;

public class BadgeJobServiceTest extends AppTest {

    private static Result work() throws Exception {
        // The worker runs through PurchasesServiceTest.run, so the main looper keeps turning while
        // it waits on the server.
        return PurchasesServiceTest.run(BadgeJobService.class, Data.EMPTY);
    }

    private static View actionView(HomeActivity home, int item) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(item).getActionView();
    }

    private static TextView badge(HomeActivity home, int item) {
        return actionView(home, item).findViewById(R.id.text_badge);
    }

    @Test
    public void countsShowOnHomeAndAccountAndTheSupportBadgeHidesAtZero() throws Exception {
        ApiServer.User me = me();
        ApiServer.User hanako = server.addUser("d-h", "はなこ", 2, LocalDate.now().minusYears(28));
        server.addMessage(hanako.id, me.id, 1, "a");
        server.addMessage(hanako.id, me.id, 1, "b");
        server.addMessage(0, me.id, 1, "c");
        HomeActivity home = signIn(me);

        assertEquals(Result.success(), work());
        // The chat badge counts the two messages from hanako, and the accounts badge the one from
        // sender 0.
        assertTrue(Device.waitFor(() -> "2".contentEquals(badge(home, R.id.action_chat).getText())));
        assertEquals("1", badge(home, R.id.action_accounts).getText().toString());
        assertEquals(View.VISIBLE, badge(home, R.id.action_accounts).getVisibility());

        // Tapping the accounts item's image opens AccountActivity, whose own badge is filled by
        // the next run.
        actionView(home, R.id.action_accounts).findViewById(R.id.imageView).performClick();
        AccountActivity account = Device.next();
        assertEquals(Result.success(), work());
        assertTrue(Device.waitFor(() -> account.mTextBadge.getVisibility() == View.VISIBLE));
        assertEquals("1", account.mTextBadge.getText().toString());
        // Once the sender-0 message is read, the next run counts zero and the badge is hidden with
        // GONE.
        server.messages(me.id, 0).forEach(m -> m.read = true);
        assertEquals(Result.success(), work());
        assertTrue(Device.waitFor(() -> account.mTextBadge.getVisibility() == View.GONE));
    }

    @Test
    public void inTheBackgroundItDoesNotAskAndWithoutDeviceIdItFails() throws Exception {
        ApiServer.User me = me();
        // The ids are stored directly, with no sign-in and no screen open; the run still succeeds
        // and sends no broadcast.
        MyApplication.getUserPreferences().edit().putInt("UserId", me.id)
                .putString("DeviceId", Device.ANDROID_ID).commit();
        assertEquals(Result.success(), work());
        assertTrue(shadowOf(Device.app()).getBroadcastIntents().isEmpty());

        signIn(me);
        // Signed in, but with no stored DeviceId, the work fails.
        MyApplication.getUserPreferences().edit().remove("DeviceId").commit();
        assertEquals(Result.failure(), work());
    }
}
