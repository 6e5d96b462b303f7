/*
 * Helpers and one test for the point-purchase screen; the helpers are public statics for use by
 * other tests. openPurchases goes through Home's cart item and waits for the third package row,
 * row and buy address rows by child index, purchase builds a billing Purchase from JSON, and works
 * and finished read WorkManager by the worker's class name as tag. The test checks the package
 * rows, then that a Buy billing answers as unpaid leaves an order in state 2, after which another
 * Buy is accepted and no work for either purchase worker is queued.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.Purchase;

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
        Intent intent = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(PurchasesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PurchasesActivity> controller = Robolectric.buildActivity(PurchasesActivity.class, intent).setup();
        // row stays null until the RecyclerView has a third child, so this wait is what makes the
        // three packages shown.
        assertTrue(Device.waitFor(() -> row(controller.get(), 2) != null));
        return controller;
    }

    public static View row(PurchasesActivity purchases, int position) {
        // getChildAt counts attached views, so a position equals an adapter position only while
        // the list is unscrolled.
        return ((RecyclerView) purchases.findViewById(R.id.recycler)).getChildAt(position);
    }

    public static void buy(PurchasesActivity purchases, int position) {
        row(purchases, position).findViewById(R.id.btn_buy).performClick();
    }

    /** A purchase for billing to answer with; its order id is "GPA." + token. */
    public static Purchase purchase(String product, String token) throws Exception {
        // The JSON carries only orderId, productId and purchaseToken; the product id is the given
        // name after the app's package prefix, and the signature is empty.
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"club.soltatia.match." + product
                + "\",\"purchaseToken\":\"" + token + "\"}", "");
    }

    public static List<WorkInfo> works(Class<?> worker) {
        try {
            return WorkManager.getInstance(Device.app()).getWorkInfosByTag(worker.getName()).get();
        } catch (Exception e) {
            // The checked exceptions of the future's get become an AssertionError, so callers can
            // use works inside lambdas and a failure ends the test.
            throw new AssertionError(e);
        }
    }

    /** Waits until a work of the worker has finished (queued log uploads run first). */
    public static WorkInfo finished(Class<?> worker) {
        // Waits until any work of the tag is finished, but returns the first entry, which is that
        // work only when the tag has a single one.
        await(() -> works(worker).stream().anyMatch(w -> w.getState().isFinished()));
        return works(worker).get(0);
    }

    @Test
    public void listsPackagesAndUnpaidBuyIsCancelled() throws Exception {
        PurchasesActivity purchases = openPurchases(signIn(me())).get();
        View first = row(purchases, 0);
        View second = row(purchases, 1);
        assertEquals("100", ((TextView) first.findViewById(R.id.text_point)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.text_bonus).getVisibility());
        // The first package: 100 points, no bonus shown, and the price on its Buy button.
        assertEquals("120円で購入", ((TextView) first.findViewById(R.id.btn_buy)).getText().toString());
        // The second package shows a bonus of 50.
        assertEquals("50", ((TextView) second.findViewById(R.id.text_bonus)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.text_bonus).getVisibility());

        // Billing's product details let Buy check out; billing answers unpaid, so the order is cancelled.
        buy(purchases, 1);
        assertTrue(Device.waitFor(() -> server.orders().size() == 1 && server.orders().get(0).state == 2));
        // Position 1 is the package with pointId 2.
        assertEquals(2, server.orders().get(0).pointId);
        // The screen is unlocked: the next Buy checks out again.
        assertTrue(Device.waitFor(() -> !purchases.isRequestInFlight()));
        buy(purchases, 0);
        assertTrue(Device.waitFor(() -> server.orders().size() == 2 && server.orders().get(1).state == 2));
        // Both lists are looked up by the worker's class name as tag and must be empty.
        assertTrue(works(PurchasesService.class).isEmpty());
        assertTrue(works(BulksPurchasesService.class).isEmpty());
    }
}
