/*
 * Stand-in for Play Billing (com.android.billingclient.api), not a real billing service: only the
 * members this app calls. See BillingClient for what it answers and for the test hooks.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
