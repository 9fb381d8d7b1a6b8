// Stand-in for Play Billing's ProductDetailsResponseListener (scrambled: g = onProductDetailsResponse).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void g(BillingResult result, List<ProductDetails> productDetails);
}
