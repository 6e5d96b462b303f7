/*
 * Tests PurchasesService, the work queued when a purchase completes. run() executes any worker's
 * doWork on its own thread while the test thread waits, and the other service tests share it.
 * input() reads back what the app queued, or builds input around a server payload. The first test
 * buys through the purchases screen and checks the order, the points, the stored hash and that the
 * purchase was consumed. The second gets a payload straight from the server and checks the retry
 * and failure results.
 */
package club.soltatia.match.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestWorkerBuilder;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import callbacks.ApiCallback;
import club.soltatia.match.AppTest;
import club.soltatia.match.MyApplication;
import club.soltatia.match.activities.HomeActivity;
import club.soltatia.match.activities.PurchasesActivityTest;
import club.soltatia.match.pojos.requests.PurchaseRequest;
import device.Device;
import responses.ApiResponse;
import responses.PurchaseListResponse;
import server.ApiServer;

public class PurchasesServiceTest extends AppTest {

    /** Runs the worker's doWork off the main thread, which turns meanwhile for the server's answers. */
    static Result run(Class<? extends Worker> type, Data input) throws Exception {
        // The worker's background executor and the thread that runs doWork are separate
        // single-thread executors.
        Worker worker = TestWorkerBuilder.from(Device.app(), type, Executors.newSingleThreadExecutor())
                .setInputData(input).build();
        Future<Result> result = Executors.newSingleThreadExecutor().submit(worker::doWork);
        await(result::isDone);
        return result.get();
    }

    /** The input the app gave the work. */
    private static Data input(WorkInfo work) {
        // Reads the stored WorkSpec by id from WorkManager's database, since WorkInfo does not
        // carry the input data.
        return WorkManagerImpl.getInstance(Device.app()).getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString()).input;
    }

    private static Data input(String payload) {
        // Order id, token and hash are fixed; only the payload changes between calls.
        return new Data.Builder().putString(PurchasesService.PARAMS_ORDER_ID, "GPA.t1")
                .putString(PurchasesService.PARAMS_PURCHASE_TOKEN, "t1").putString(PurchasesService.PARAMS_PAYLOAD, payload)
                .putString(PurchasesService.PARAMS_HASH, "h1").build();
    }

    @Test
    public void paidPurchaseIsReportedAndConsumed() throws Exception {
        ApiServer.User me = me();
        HomeActivity home = signIn(me);
        BillingClient.setTestPurchase(PurchasesActivityTest.purchase("point500", "new1"));
        // Item 1 on the screen is the point500 product, set up as the test purchase.
        PurchasesActivityTest.buy(PurchasesActivityTest.openPurchases(home).get(), 1);

        WorkInfo work = PurchasesActivityTest.finished(PurchasesService.class);
        assertEquals(WorkInfo.State.SUCCEEDED, work.getState());
        // The server holds one order, in state 1, under the test purchase's order id.
        assertEquals(1, server.orders().get(0).state);
        assertEquals("GPA.new1", server.orders().get(0).orderId);
        assertEquals(550, server.user(me.id).points);
        // On success the work's hash is stored under the Hash preference.
        assertEquals(input(work).getString(PurchasesService.PARAMS_HASH),
                MyApplication.getUserPreferences().getString("Hash", null));
        // Consumed: the screen opened again finds nothing owned.
        PurchasesActivityTest.openPurchases(home);
        Device.settle();
        // No bulk report is queued on reopening, because the purchase was consumed.
        assertTrue(PurchasesActivityTest.works(BulksPurchasesService.class).isEmpty());
    }

    @Test
    public void refusedConsumeRetriesServerFailureAndMissingInputFail() throws Exception {
        ApiServer.User me = me();
        Device.boot();
        MyApplication app = (MyApplication) Device.app();
        // The user id is set directly so that postPurchase runs without sign-in; its response
        // carries the payload of a real order.
        app.getAppStore().setUserId(me.id);
        PurchaseRequest checkout = new PurchaseRequest();
        checkout.setUserId(me.id);
        checkout.setActionType(1);
        checkout.setPointId(1);
        String[] payload = {null};
        app.getDataHolder().postPurchase(checkout, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                payload[0] = ((PurchaseListResponse) response).data.payload;
            }
        }, null);
        assertTrue(Device.waitFor(() -> payload[0] != null));

        BillingClient.setConsumeResponseCode(BillingClient.BillingResponseCode.ERROR);
        // When billing refuses the consume, the work returns retry.
        assertEquals(Result.retry(), run(PurchasesService.class, input(payload[0])));
        assertEquals(100, server.user(me.id).points);
        // An unknown payload, or a null hash, makes the work fail.
        assertEquals(Result.failure(), run(PurchasesService.class, input("unknown")));
        assertEquals(Result.failure(), run(PurchasesService.class, new Data.Builder()
                .putAll(input(payload[0])).putString(PurchasesService.PARAMS_HASH, null).build()));
    }
}
