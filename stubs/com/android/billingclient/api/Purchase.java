// Stand-in for Play Billing's Purchase (made only by BillingClient.recordPurchaseForTest). Scrambled: d = getProducts,
// f = getPurchaseTime, g = getPurchaseToken, e = getPurchaseState, j = isAutoRenewing, i = isAcknowledged, a = getOrderId.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {
    final String productId;
    private final long time = System.currentTimeMillis();
    private final String token = UUID.randomUUID().toString();
    boolean acknowledged;

    Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> d() {
        return Collections.singletonList(productId);
    }

    public long f() {
        return time;
    }

    public String g() {
        return token;
    }

    /** 1 = PURCHASED */
    public int e() {
        return 1;
    }

    /**
     * Always true, even for one-time products, which Play Billing reports as not auto-renewing.
     */
    public boolean j() {
        return true;
    }

    public boolean i() {
        return acknowledged;
    }

    public String a() {
        return "GPA.test-" + token;
    }
}
