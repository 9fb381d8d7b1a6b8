// Stand-in for Play Billing's BillingFlowParams (scrambled builders: a = newBuilder / build, b = setProductDetailsParamsList;
// ProductDetailsParams: c = setProductDetails, b = setOfferToken). Every flow ends cancelled, so nothing is kept.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        public Builder b(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public BillingFlowParams a() {
            return new BillingFlowParams();
        }
    }

    public static class ProductDetailsParams {
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            public Builder c(ProductDetails productDetails) {
                return this;
            }

            public Builder b(String offerToken) {
                return this;
            }

            public ProductDetailsParams a() {
                return new ProductDetailsParams();
            }
        }
    }
}
