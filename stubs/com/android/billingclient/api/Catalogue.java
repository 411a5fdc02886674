// Stand-in for the Google Play Console's product catalogue of the billing stand-in: the products
// the app sells, with their prices. Each row: product id, product type, then one entry per offer;
// for a subscription an offer lists its pricing phases separated by '|'.
package com.android.billingclient.api;

class Catalogue {
    static final String[][] PRODUCTS = {
            {"onetime", BillingClient.ProductType.INAPP, "$24.99"},
            {"sub.monthly1", BillingClient.ProductType.SUBS, "$2.99"},
            {"sub.yearly.trial", BillingClient.ProductType.SUBS, "Free|$14.99", "$14.99"},
            {"sub.yearly.trial1", BillingClient.ProductType.SUBS, "Free|$11.99", "$11.99"},
            {"sub.yearly.trial2", BillingClient.ProductType.SUBS, "Free|$17.99", "$17.99"},
            {"sub.yearly.trial3", BillingClient.ProductType.SUBS, "Free|$19.99", "$19.99"},
    };

    /** The catalogue row of the product, or null when it is not sold as that type. */
    static String[] find(String productId, String productType) {
        for (String[] row : PRODUCTS) {
            if (row[0].equals(productId) && row[1].equals(productType)) {
                return row;
            }
        }
        return null;
    }
}
