// Stand-in for Play Billing's BillingClient: plans come from stubs/billing/plans.json; every purchase flow ends
// unpaid (user cancelled); queryPurchases answers only what a test recorded with recordPurchaseForTest.
// Scrambled: d = newBuilder (c = setListener, b = enablePendingPurchases, a = build), b = isReady, g = startConnection,
// e = queryProductDetailsAsync, a = acknowledgePurchase, c = launchBillingFlow, f = queryPurchasesAsync.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final List<Purchase> recorded = new ArrayList<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: records a bought, unacknowledged purchase of productId. */
    public static void recordPurchaseForTest(String productId) {
        recorded.add(new Purchase(productId));
    }

    private static Map<String, ProductDetails> plans() {
        try (InputStreamReader in = new InputStreamReader(
                BillingClient.class.getClassLoader().getResourceAsStream("billing/plans.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, new TypeToken<Map<String, ProductDetails>>() {
            }.getType());
        } catch (Exception e) {
            throw new IllegalStateException("billing/plans.json unreadable", e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static Builder d(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder c(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        /**
         * No checks here; Play Billing's build throws when no purchases listener was set or
         * pending purchases were not enabled.
         */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    public boolean b() {
        return ready;
    }

    /**
     * Never binds to Play: it only posts ready and OK on the main looper, and the disconnect
     * callback is never called.
     */
    public void g(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.c(new BillingResult(0, ""));
        });
    }

    public void e(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        Map<String, ProductDetails> plans = plans();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails details = plans.get(p.id);
            if (details != null && details.productType.equals(p.type)) found.add(details);
        }
        post(() -> responseListener.g(new BillingResult(0, ""), found));
    }

    public void a(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase p : recorded) if (p.g().equals(params.token)) p.acknowledged = true;
        post(() -> responseListener.a(new BillingResult(0, "")));
    }

    public BillingResult c(Activity activity, BillingFlowParams params) {
        post(() -> listener.h(new BillingResult(1, "Purchase cancelled"), null));
        return new BillingResult(0, "");
    }

    public void f(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        Map<String, ProductDetails> plans = plans();
        List<Purchase> owned = new ArrayList<>();
        for (Purchase p : recorded) {
            ProductDetails details = plans.get(p.productId);
            if (details != null && details.productType.equals(params.type)) owned.add(p);
        }
        post(() -> responseListener.a(new BillingResult(0, ""), owned));
    }
}
