// Stand-in for Play Billing's QueryPurchasesParams (scrambled builder: a = newBuilder / build, b = setProductType).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String type;

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder b(String productType) {
            params.type = productType;
            return this;
        }

        /**
         * Builds without a product type, unlike Play Billing, which throws.
         */
        public QueryPurchasesParams a() {
            return params;
        }
    }
}
