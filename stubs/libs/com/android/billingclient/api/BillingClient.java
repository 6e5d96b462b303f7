/*
 * Stand-in for Play Billing (com.android.billingclient.api), not a real billing service: only the
 * members this app calls. There is no store: setup answers OK, product details are made from the
 * queried ids, and a billing flow answers USER_CANCELED with no purchases (unpaid). Only a test's
 * own call to the static hooks below makes a flow pay, gives owned purchases, or makes consume
 * refuse. A paid purchase stays owned until consumed. Listeners are called on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final Object LOCK = new Object();
    private static Purchase testPurchase;
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static int consumeResponseCode = BillingResponseCode.OK;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean connected;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /**
     * Test hook: the next billing flow answers OK with this purchase, which then is owned until
     * consumed. null goes back to unpaid.
     */
    public static void setTestPurchase(Purchase purchase) {
        synchronized (LOCK) {
            testPurchase = purchase;
        }
    }

    /**
     * Test hook: the purchases that queryPurchasesAsync reports as owned (replaces the list).
     */
    public static void setOwnedPurchases(List<Purchase> purchases) {
        synchronized (LOCK) {
            ownedPurchases.clear();
            ownedPurchases.addAll(purchases);
        }
    }

    /**
     * Test hook: the response code consumeAsync answers from now on; anything but OK refuses
     * the consume and keeps the purchase owned. Default OK.
     */
    public static void setConsumeResponseCode(int responseCode) {
        synchronized (LOCK) {
            consumeResponseCode = responseCode;
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub, while the library's client uses it to bind to the
        // Google Play billing service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted in this stub, whereas the library's build throws
            // IllegalArgumentException when no listener was set.
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        String debugMessage = responseCode == BillingResponseCode.OK ? "" : "response code " + responseCode;
        return new BillingResult(responseCode, debugMessage);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, unlike the
        // library, whose connection to the service can fail or drop.
        connected = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    private int connectionCode() {
        return connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.productId));
            }
        }
        BillingResult billingResult = result(connectionCode());
        mainHandler.post(() -> responseListener.onProductDetailsResponse(billingResult, details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
                                    PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        if (connected) {
            synchronized (LOCK) {
                owned.addAll(ownedPurchases);
            }
        }
        BillingResult billingResult = result(connectionCode());
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(billingResult, owned));
    }

    /**
     * Returns OK when the flow starts; its outcome reaches the builder's listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // No purchase screen is shown and the activity and params are ignored, whereas the library
        // opens Google Play's purchase screen over the given activity.
        Purchase paid;
        synchronized (LOCK) {
            paid = testPurchase;
            testPurchase = null;
            if (paid != null) {
                ownedPurchases.add(paid);
            }
        }
        if (paid != null) {
            List<Purchase> purchases = Collections.singletonList(paid);
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        } else {
            BillingResult canceled = result(BillingResponseCode.USER_CANCELED);
            mainHandler.post(() -> listener.onPurchasesUpdated(canceled, null));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int responseCode = connectionCode();
        if (connected) {
            synchronized (LOCK) {
                responseCode = consumeResponseCode;
                if (responseCode == BillingResponseCode.OK) {
                    ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
                }
            }
        }
        BillingResult billingResult = result(responseCode);
        mainHandler.post(() -> responseListener.onConsumeResponse(billingResult, params.purchaseToken));
    }
}
