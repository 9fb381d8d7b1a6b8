// Stand-in for Play Billing's ProductDetails, read from stubs/billing/plans.json (scrambled: c = getProductType,
// d = getSubscriptionOfferDetails, a = getOneTimePurchaseOfferDetails).
package com.android.billingclient.api;

import java.util.List;

/**
 * Lacks the product id, title and name getters of Play Billing's ProductDetails.
 */
public class ProductDetails {
    String productType;
    private List<SubscriptionOfferDetails> offers;
    private OneTimePurchaseOfferDetails oneTime;

    public String c() {
        return productType;
    }

    public List<SubscriptionOfferDetails> d() {
        return offers;
    }

    public OneTimePurchaseOfferDetails a() {
        return oneTime;
    }

    /** a = getOfferToken, b = getPricingPhases */
    public static class SubscriptionOfferDetails {
        private String offerToken;
        private PricingPhases pricingPhases;

        public String a() {
            return offerToken;
        }

        public PricingPhases b() {
            return pricingPhases;
        }
    }

    /** a = getPricingPhaseList */
    public static class PricingPhases {
        private List<PricingPhase> list;

        public List<PricingPhase> a() {
            return list;
        }
    }

    /** a = getBillingPeriod, b = getFormattedPrice, c = getPriceAmountMicros */
    public static class PricingPhase {
        /**
         * Has no recurrence mode, billing cycle count or currency code, unlike Play Billing's
         * PricingPhase.
         */
        private String billingPeriod, formattedPrice;
        private long priceAmountMicros;

        public String a() {
            return billingPeriod;
        }

        public String b() {
            return formattedPrice;
        }

        public long c() {
            return priceAmountMicros;
        }
    }

    /** a = getPriceAmountMicros */
    public static class OneTimePurchaseOfferDetails {
        private long priceAmountMicros;

        public long a() {
            return priceAmountMicros;
        }
    }
}
