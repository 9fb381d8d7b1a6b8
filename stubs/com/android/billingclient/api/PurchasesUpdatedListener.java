// Stand-in for Play Billing's PurchasesUpdatedListener (scrambled: h = onPurchasesUpdated).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void h(BillingResult result, List<Purchase> purchases);
}
