// Stand-in for Google Play Billing's ProductDetails: a product of the stand-in's Catalogue with its
// one-time price or its subscription offers (each a list of pricing phases).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /** Built from a Catalogue row. */
    ProductDetails(String[] row) {
        productId = row[0];
        productType = row[1];
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(row[2]);
        } else {
            subscriptionOfferDetails = new ArrayList<>();
            for (int i = 2; i < row.length; i++) {
                // Offer tokens here are made from the product id and offer number, for example
                // "sub.yearly.trial:offer1", while the library's tokens are opaque strings from
                // Play.
                subscriptionOfferDetails.add(new SubscriptionOfferDetails(productId + ":offer" + (i - 1), row[i].split("\\|")));
            }
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** The price of an in-app product; null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /** The offers of a subscription; null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, String[] prices) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(prices);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

        PricingPhases(String[] prices) {
            for (String price : prices) {
                pricingPhaseList.add(new PricingPhase(price));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Holds only a formatted price. The library's phase also gives billing period, price in
     * micros, currency code and recurrence.
     */
    public static class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
