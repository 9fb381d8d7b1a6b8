// Stand-in for Play Billing's BillingClientStateListener (scrambled: c = onBillingSetupFinished, d = onBillingServiceDisconnected).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void c(BillingResult result);

    void d();
}
