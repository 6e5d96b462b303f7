/*
 * Stand-in for Play Billing (com.android.billingclient.api), not a real billing service: only the
 * members this app calls. See BillingClient for what it answers and for the test hooks.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * The flow's products are not kept: a flow pays only with BillingClient's test purchase.
 */
public final class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static final class ProductDetailsParams {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }
}
