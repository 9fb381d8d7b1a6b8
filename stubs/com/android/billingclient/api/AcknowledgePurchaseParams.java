// Stand-in for Play Billing's AcknowledgePurchaseParams (scrambled builder: b = newBuilder / setPurchaseToken, a = build).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String token;

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder b(String purchaseToken) {
            params.token = purchaseToken;
            return this;
        }

        /**
         * Unlike Play Billing, this builds even when no token was set.
         */
        public AcknowledgePurchaseParams a() {
            return params;
        }
    }
}
