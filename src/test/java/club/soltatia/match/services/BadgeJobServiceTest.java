package club.soltatia.match.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.work.ListenableWorker.Result;
import androidx.work.testing.TestWorkerBuilder;

import org.junit.Test;

import java.time.LocalDate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import club.soltatia.match.AppTest;
import club.soltatia.match.MyApplication;
import club.soltatia.match.R;
import club.soltatia.match.activities.AccountActivity;
import club.soltatia.match.activities.HomeActivity;
import device.Device;
import server.ApiServer;

public class BadgeJobServiceTest extends AppTest {

    /** Runs a BadgeJobService off the main thread while the main looper turns. */
    private static Result work() throws Exception {
        BadgeJobService worker = TestWorkerBuilder.from(Device.app(), BadgeJobService.class,
                Executors.newSingleThreadExecutor()).build();
        CompletableFuture<Result> result = CompletableFuture.supplyAsync(worker::doWork);
        assertTrue(Device.waitFor(result::isDone));
        return result.get();
    }

    private static View actionView(HomeActivity home, int item) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(item).getActionView();
    }

    private static TextView badge(HomeActivity home, int item) {
        return actionView(home, item).findViewById(R.id.text_badge);
    }

    @Test
    public void countsShowOnHomeAndAccount() throws Exception {
        ApiServer.User me = me();
        ApiServer.User hanako = server.addUser("d-h", "はなこ", 2, LocalDate.now().minusYears(28));
        server.addMessage(hanako.id, me.id, 1, "a");
        server.addMessage(hanako.id, me.id, 1, "b");
        server.addMessage(0, me.id, 1, "c");
        HomeActivity home = signIn(me);

        assertEquals(Result.success(), work());
        assertTrue(Device.waitFor(() -> "2".contentEquals(badge(home, R.id.action_chat).getText())));
        assertEquals("1", badge(home, R.id.action_accounts).getText().toString());
        assertEquals(View.VISIBLE, badge(home, R.id.action_accounts).getVisibility());

        actionView(home, R.id.action_accounts).findViewById(R.id.imageView).performClick();
        AccountActivity account = Device.next();
        assertEquals(Result.success(), work());
        assertTrue(Device.waitFor(() -> account.mTextBadge.getVisibility() == View.VISIBLE));
        assertEquals("1", account.mTextBadge.getText().toString());
    }

    @Test
    public void inTheBackgroundItDoesNotAskAndWithoutDeviceIdItFails() throws Exception {
        ApiServer.User me = me();
        MyApplication.getUserPreferences().edit().putInt("UserId", me.id)
                .putString("DeviceId", Device.ANDROID_ID).commit();
        assertEquals(Result.success(), work());
        assertTrue(shadowOf(Device.app()).getBroadcastIntents().isEmpty());

        signIn(me);
        MyApplication.getUserPreferences().edit().remove("DeviceId").commit();
        assertEquals(Result.failure(), work());
    }
}
