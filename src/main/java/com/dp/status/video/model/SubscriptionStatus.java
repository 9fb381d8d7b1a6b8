/*
 * Records one subscription purchase: its order, token, sku, time, state, and renewal and
 * acknowledgement flags, together with the user and device it belongs to. The public fields and
 * the setters write the same values.
 */
package com.dp.status.video.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SubscriptionStatus  implements Serializable {
    public String orderId;
    public String purchaseToken;
    public String sku;
    /**
     * Starts at 0 rather than null, so getPurchaseTime can be unboxed before any time is set;
     * calling setPurchaseTime(null) brings null back.
     */
    public Long purchaseTime = Long.valueOf(0);
    public int purchaseState;
    /**
     * These Boolean wrappers stay null until set, so unboxing autoRenewing or acknowledged into a
     * boolean before then throws NullPointerException.
     */
    public Boolean autoRenewing;
    public Boolean acknowledged;
    /**
     * These two have setters but no getters, so code outside this class can only write them.
     */
    private String userId;
    private String registerDeviceId;

    public Boolean getAcknowledged() {
        return acknowledged;
    }

    public Boolean getAutoRenewing() {
        return autoRenewing;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public void setAcknowledged(Boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setAutoRenewing(Boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setRegisterDeviceId(String registerDeviceId) {
        this.registerDeviceId = registerDeviceId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
