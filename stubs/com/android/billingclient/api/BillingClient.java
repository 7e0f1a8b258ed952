/*
 * Stand-in for the Google Play Billing Library 1.x API (only 4.0.0+ is served, with another API).
 * It answers as a store would for a user who has paid for nothing: no purchases, and a purchase
 * flow that ends without a purchase. Only test code may put a purchase into it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** The store's products: sku -> {type, price, subscription period}. */
    static final Map<String, String[]> PRODUCTS = new LinkedHashMap<>();

    static {
        PRODUCTS.put("remove_ads01", new String[]{SkuType.INAPP, "$1.99", ""});
        PRODUCTS.put("vip01", new String[]{SkuType.SUBS, "$2.99", "P1W"});
        PRODUCTS.put("vip02", new String[]{SkuType.SUBS, "$9.99", "P1M"});
        PRODUCTS.put("vip03", new String[]{SkuType.SUBS, "$49.99", "P1Y"});
    }

    /** What the user owns. Empty here; only tests add to it. */
    static final List<Purchase> OWNED = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        /** Purchases are never updated here, so the listener is not kept. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    public int isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponse.OK : BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] product = PRODUCTS.get(sku);
            if (product != null && product[0].equals(params.getSkuType())) {
                details.add(new SkuDetails(sku, product[1], product[2]));
            }
        }
        mHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /** No payment can be taken here: a known product's flow ends as cancelled by the user. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String[] product = PRODUCTS.get(params.getSku());
        if (product == null || !product[0].equals(params.getSkuType())) return BillingResponse.ITEM_UNAVAILABLE;
        return BillingResponse.USER_CANCELED;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            if (skuType.equals(PRODUCTS.get(purchase.getSku())[0])) list.add(purchase);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<Purchase> list = queryPurchases(skuType).getPurchasesList();
        mHandler.post(() -> listener.onPurchaseHistoryResponse(BillingResponse.OK, list));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        boolean removed = OWNED.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
        mHandler.post(() -> listener.onConsumeResponse(removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken));
    }
}
