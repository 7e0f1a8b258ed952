package com.android.billingclient.api;

/** Test code only: makes the billing stand-in report that the user owns a product. */
public class PaidStore {
    public static void own(String sku, String signature) throws Exception {
        BillingClient.OWNED.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}", signature));
    }

    public static void clear() {
        BillingClient.OWNED.clear();
    }
}
