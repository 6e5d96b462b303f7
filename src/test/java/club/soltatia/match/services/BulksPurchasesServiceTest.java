/*
 * Checks the work that reports purchases the billing client still holds as owned. In the first
 * test, two owned purchases are found when the purchases screen opens. The test waits for the
 * single BulksPurchasesService run and checks that both tokens were credited to the user and
 * consumed. The second test runs the worker by hand and expects failure when the server refuses
 * the report or the list is missing.
 */
package club.soltatia.match.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import club.soltatia.match.AppTest;
import club.soltatia.match.activities.HomeActivity;
import club.soltatia.match.activities.PurchasesActivityTest;
import device.Device;
import server.ApiServer;

public class BulksPurchasesServiceTest extends AppTest {

    @Test
    public void ownedPurchasesAreReportedAndEveryReturnedTokenConsumed() throws Exception {
        ApiServer.User me = me();
        BillingClient.setOwnedPurchases(List.of(PurchasesActivityTest.purchase("point100", "old1"),
                PurchasesActivityTest.purchase("point500", "old2")));
        HomeActivity home = signIn(me);
        // Owned purchases are looked up once per screen, not on each reload.
        PurchasesActivityTest.openPurchases(home).pause().resume();

        assertEquals(WorkInfo.State.SUCCEEDED, PurchasesActivityTest.finished(BulksPurchasesService.class).getState());
        // Both tokens are credited to the one user, and the balance of 650 reflects the two
        // products together.
        assertEquals(Map.of("old1", me.id, "old2", me.id), server.creditedTokens());
        assertEquals(650, server.user(me.id).points);
        // Consumed: the screen opened again finds nothing owned.
        PurchasesActivityTest.openPurchases(home);
        Device.settle();
        // The reopened screen queued no second run, because consumption left nothing owned.
        assertEquals(1, PurchasesActivityTest.works(BulksPurchasesService.class).size());
    }

    @Test
    public void serverRefusalAndMissingListFail() throws Exception {
        Device.boot();
        // Nobody is signed in, so the server refuses the report.
        String list = "[{\"orderId\":\"GPA.t1\",\"productId\":\"club.soltatia.match.point100\",\"purchaseToken\":\"t1\"}]";
        // A one-item list in the shape the work reads, plus a hash; the refusal credits no token.
        assertEquals(Result.failure(), PurchasesServiceTest.run(BulksPurchasesService.class,
                new Data.Builder().putString(BulksPurchasesService.PARAMS_PURCHASES_DATA_LIST, list)
                        .putString(BulksPurchasesService.PARAMS_HASH, "h1").build()));
        assertTrue(server.creditedTokens().isEmpty());
        // Empty input fails too.
        assertEquals(Result.failure(), PurchasesServiceTest.run(BulksPurchasesService.class, Data.EMPTY));
    }
}
