/*
 * Stand-in for the Google Play Billing Library 1.x API (only 4.0.0+ is served, with another API).
 * It answers as a store would for a user who has paid for nothing: no purchases, and a purchase
 * flow that ends without a purchase. Only test code may put a purchase into it.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    private String mSku;
    private String mType;
    private ArrayList<String> mOldSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mType;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            mParams.mOldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
