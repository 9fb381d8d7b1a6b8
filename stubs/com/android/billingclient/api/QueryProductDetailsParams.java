// Stand-in for Play Billing's QueryProductDetailsParams (scrambled builders: a = newBuilder / build, b = setProductList;
// Product: b = setProductId, c = setProductType).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products;

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder b(List<Product> products) {
            params.products = products;
            return this;
        }

        /**
         * No checks here; Play Billing's build throws on an empty product list.
         */
        public QueryProductDetailsParams a() {
            return params;
        }
    }

    public static class Product {
        String id, type;

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private final Product product = new Product();

            public Builder b(String productId) {
                product.id = productId;
                return this;
            }

            public Builder c(String productType) {
                product.type = productType;
                return this;
            }

            public Product a() {
                return product;
            }
        }
    }
}
