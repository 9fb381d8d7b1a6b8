// Stand-in for Play Billing's PurchasesResponseListener (scrambled: a = onQueryPurchasesResponse).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void a(BillingResult result, List<Purchase> purchases);
}
