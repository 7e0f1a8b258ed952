/*
 * Stand-in for the Google Play Billing Library 1.x API (only 4.0.0+ is served, with another API).
 * It answers as a store would for a user who has paid for nothing: no purchases, and a purchase
 * flow that ends without a purchase. Only test code may put a purchase into it.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
