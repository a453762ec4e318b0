// Stand-in for Google Play Billing's BillingFlowParams (not served by an open registry).
package com.android.billingclient.api;

public class BillingFlowParams {

    String sku;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        /**
         * The type is dropped here; the real params keep it for the flow.
         */
        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
