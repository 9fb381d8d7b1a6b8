// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (scrambled: a = onAcknowledgePurchaseResponse).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void a(BillingResult result);
}
