package club.soltatia.match.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import club.soltatia.match.services.BulksPurchasesService;
import club.soltatia.match.services.PurchasesService;
import device.Device;

public class PurchasesActivityTest extends AppTest {

    /** Home's cart item -> the purchases screen, once its three packages are shown. */
    public static ActivityController<PurchasesActivity> openPurchases(HomeActivity home) {
        Device.waitFor(() -> home.mToolbar.getMenu().findItem(R.id.action_cart) != null);
        home.mToolbar.getMenu().performIdentifierAction(R.id.action_cart, 0);
        Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        ActivityController<PurchasesActivity> controller = Robolectric.buildActivity(PurchasesActivity.class,
                shadowOf(Device.app()).getNextStartedActivity()).setup();
        assertTrue(Device.waitFor(() -> row(controller.get(), 2) != null));
        return controller;
    }

    public static View row(PurchasesActivity purchases, int position) {
        return ((RecyclerView) purchases.findViewById(R.id.recycler)).getChildAt(position);
    }

    public static void buy(PurchasesActivity purchases, int position) {
        row(purchases, position).findViewById(R.id.btn_buy).performClick();
    }

    /** A purchase for billing to answer with; its order id is "GPA." + token. */
    public static Purchase purchase(String product, String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"club.soltatia.match." + product
                + "\",\"purchaseToken\":\"" + token + "\"}", "");
    }

    public static List<WorkInfo> works(Class<?> worker) {
        try {
            return WorkManager.getInstance(Device.app()).getWorkInfosByTag(worker.getName()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The input the app gave the work. */
    public static Data input(WorkInfo work) {
        return WorkManagerImpl.getInstance(Device.app()).getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString()).input;
    }

    /** Waits (up to a minute: queued log uploads run first) until a work of the worker has finished. */
    public static WorkInfo finished(Class<?> worker) {
        for (int i = 0; i < 12 && !Device.waitFor(() -> works(worker).stream().anyMatch(w -> w.getState().isFinished())); i++) {
        }
        return works(worker).get(0);
    }

    /** Billing's test state outlives a test: back to unpaid, nothing owned, consume accepted. */
    public static void resetBilling() {
        BillingClient.setTestPurchase(null);
        BillingClient.setOwnedPurchases(List.of());
        BillingClient.setConsumeResponseCode(BillingClient.BillingResponseCode.OK);
    }

    @After
    public void after() {
        resetBilling();
    }

    @Test
    public void listsPackagesAndUnpaidBuyIsCancelled() throws Exception {
        PurchasesActivity purchases = openPurchases(signIn(me())).get();
        View first = row(purchases, 0);
        View second = row(purchases, 1);
        assertEquals("100", ((TextView) first.findViewById(R.id.text_point)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.text_bonus).getVisibility());
        assertEquals("120円で購入", ((TextView) first.findViewById(R.id.btn_buy)).getText().toString());
        assertEquals("50", ((TextView) second.findViewById(R.id.text_bonus)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.text_bonus).getVisibility());

        // Billing's product details let Buy check out; billing answers unpaid, so the order is cancelled.
        buy(purchases, 1);
        assertTrue(Device.waitFor(() -> server.orders().size() == 1 && server.orders().get(0).state == 2));
        assertEquals(2, server.orders().get(0).pointId);
        // The screen is unlocked: the next Buy checks out again.
        Device.settle();
        buy(purchases, 0);
        assertTrue(Device.waitFor(() -> server.orders().size() == 2 && server.orders().get(1).state == 2));
        assertTrue(works(PurchasesService.class).isEmpty());
        assertTrue(works(BulksPurchasesService.class).isEmpty());
    }

    @Test
    public void paidAndOwnedPurchasesEnqueueTheirWorkers() throws Exception {
        BillingClient.setOwnedPurchases(List.of(purchase("point100", "old1"), purchase("point500", "old2")));
        ActivityController<PurchasesActivity> controller = openPurchases(signIn(me()));
        assertTrue(Device.waitFor(() -> works(BulksPurchasesService.class).size() == 1));
        String list = input(works(BulksPurchasesService.class).get(0)).getString(BulksPurchasesService.PARAMS_PURCHASES_DATA_LIST);
        assertTrue(list, list.contains("\"old1\"") && list.contains("\"old2\""));
        // Owned purchases are looked up once per screen, not on each reload.
        controller.pause().resume();
        assertTrue(Device.waitFor(() -> row(controller.get(), 2) != null));
        Device.settle();
        assertEquals(1, works(BulksPurchasesService.class).size());

        BillingClient.setTestPurchase(purchase("point500", "new1"));
        buy(controller.get(), 1);
        assertTrue(Device.waitFor(() -> works(PurchasesService.class).size() == 1));
        Data data = input(works(PurchasesService.class).get(0));
        assertEquals("GPA.new1", data.getString(PurchasesService.PARAMS_ORDER_ID));
        assertEquals("new1", data.getString(PurchasesService.PARAMS_PURCHASE_TOKEN));
        assertEquals(server.orders().get(0).payload, data.getString(PurchasesService.PARAMS_PAYLOAD));
        assertTrue(data.getString(PurchasesService.PARAMS_HASH).length() > 0);
        assertEquals(0, server.orders().get(0).state);
    }
}
