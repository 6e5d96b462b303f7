/*
 * Base class for screen tests. Each test gets a fresh ApiServer, boots and signs in through
 * Device, and drives activities with Robolectric. startServer runs before the test body and
 * publishes the server address, and stopServer afterwards clears queued work, the server and the
 * billing test state. The helpers wait on Device, take started activities off Robolectric's
 * record, hold server answers until a screen is gone and record adapter inserts.
 */
package club.soltatia.match;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import club.soltatia.match.activities.HomeActivity;
import device.Device;
import server.ApiServer;

/** Base of the tests that run the app against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Every test starts its own server, so no data carries over between tests.
        server = ApiServer.start(0);
        // The address is taken from the started server and set before the test body runs, so the
        // app reaches this test's server.
        System.setProperty("api.base.url", server.baseUrl());
    }

    /** Drops the work still queued (it would run in a later test) and resets billing's test state. */
    @After
    public void stopServer() {
        // The instance is null when WorkManager was never set up in this test, hence the check;
        // the cast needs the configured executor to be an ExecutorService, and shutdownNow drops
        // the queued tasks and interrupts running ones.
        if (WorkManagerImpl.getInstance() != null) {
            ((ExecutorService) WorkManagerImpl.getInstance().getConfiguration().getExecutor()).shutdownNow();
        }
        server.stop();
        // These billing settings are static, so without the reset one test's purchases and consume
        // result would carry into the next.
        BillingClient.setTestPurchase(null);
        BillingClient.setOwnedPurchases(List.of());
        BillingClient.setConsumeResponseCode(BillingClient.BillingResponseCode.OK);
    }

    /** Waits up to three minutes: the app's work runs one at a time behind log uploads of a second or more each. */
    protected static void await(BooleanSupplier condition) {
        // The loop body is empty: each round is one Device.waitFor, and the loop stops early once
        // that returns true, or after 12 rounds.
        for (int i = 0; i < 12 && !Device.waitFor(condition); i++) {
        }
        // Reading the condition once more turns a timeout into an assertion failure.
        assertTrue(condition.getAsBoolean());
    }

    /** Signs in from the launcher as a user the server knows for this device; gives the Home screen. */
    protected HomeActivity signIn(ApiServer.User me) throws Exception {
        Device.boot();
        Device.launch();
        Object home = Device.awaitNext();
        // The message is the string form of whatever screen appeared, so a failure shows which one
        // it was.
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        return (HomeActivity) home;
    }

    /** The activity the app asked for, not yet created. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> nextScreen() throws Exception {
        // peek leaves the intent recorded; the get below takes it off, so the next call sees the
        // next start.
        assertTrue(Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(Device.app()).getNextStartedActivity();
        // The controller is built for the intent's component class with the same intent, and none
        // of its lifecycle has run yet, so the caller runs setup() or single steps; the cast
        // trusts the caller's T.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The server holds its answers while the screen is used and closed; they arrive after its onDestroy. */
    protected void answersAfterLeaving(Callable<ActivityController<?>> screen) throws Exception {
        synchronized (server) {
            // Pause, stop and destroy all run while the server's monitor is held, so the screen is
            // gone before the monitor is released.
            screen.call().pause().stop().destroy();
        }
        // Settling only after the monitor is released lets the held answers come in and be handled
        // once the screen is destroyed.
        Device.settle();
    }

    /** The start of each range the adapter reports inserted from now on. */
    protected static List<Integer> insertions(RecyclerView.Adapter<?> adapter) {
        List<Integer> starts = new ArrayList<>();
        // The observer is never removed and records only inserts made after this call, with their
        // start position but not their count.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                starts.add(positionStart);
            }
        });
        // The returned list fills as inserts happen, so a test reads it after the action it
        // watches.
        return starts;
    }

    /** A man of 30 on this device. */
    protected ApiServer.User me() {
        // Device.ANDROID_ID ties the user to this device so the sign-in at launch finds it; gender
        // 1 and a birthday 30 years back from today give age 30.
        return server.addUser(Device.ANDROID_ID, "たろう", 1, LocalDate.now().minusYears(30));
    }
}
