/*
 * Process-wide store of billing state, reached through get(). Purchase lists set by updatePurchase
 * or extended by addPurchase are mapped onto four Settings flags, one per known Sku. An EventBus
 * message is posted when a flag turns on, and the image data is then refreshed. SKU details are
 * kept separately for "subs" and "inapp" and looked up by SKU id.
 */
package landero.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.daltedex.business.bbase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import landero.common.MessageEvent;
import landero.common.Settings;
import landero.data.ImageDataHelper;

public class BillingStatus {
    private List<Purchase> mPurchases;

    private List<SkuDetails> mSkuDetails;

    private List<SkuDetails> mSubsSkuDetails;

    private List<SkuDetails> mInappSkuDetails;

    private static BillingStatus INSTANCE;

    /**
     * Created on the first call and reused afterwards.
     */
    public static BillingStatus get() {
        if (INSTANCE == null) {
            INSTANCE = new BillingStatus();
        }
        return INSTANCE;
    }

    public void updatePurchase(List<Purchase> purchases) {
        // The given list is copied, so later changes by the caller don't alter the stored
        // purchases; a null list throws.
        mPurchases = new ArrayList<>(purchases);
        savePurchaseState();
    }

    public void addPurchase(Purchase purchase) {
        if (purchase != null) {
            if (mPurchases == null) {
                mPurchases = new ArrayList<>();
            }
            boolean exist = false;
            // Matching is by SKU only. A second purchase with a stored SKU is not added, but the
            // state is still saved again.
            for (Purchase p : mPurchases) {
                if (p.getSku().equals(purchase.getSku())) {
                    exist = true;
                }
            }
            if (!exist){
                mPurchases.add(purchase);
            }
            savePurchaseState();
        }
    }

    private void savePurchaseState() {
        // All four flags start false and are set only by a matching purchase, so the writes after
        // the loop clear any product missing from mPurchases. For example, a list holding only the
        // remove-ad SKU leaves the three unlimited flags false.
        boolean isPurchaseRemoveAd =
        false;
        boolean isPurchaseUnlimited01=
        false;
        boolean isPurchaseUnlimited02=
        false;
        boolean isPurchaseUnlimited03=
                false;

        if (mPurchases != null) {
            for (Purchase p : mPurchases) {
                if(Sku.UNLIMITED_01.getSku().equals(p.getSku())) {
                    // The event is posted only when Settings still shows the product as not
                    // purchased, so it fires once on the change to purchased.
                    if (!Settings.isPurchaseUnlimited01()) {
                        bbase.log("BillingStatus", "MessageEvent: Unlimited01");
                        Settings.setPurchaseUnlimited01(true);
                        EventBus.getDefault().post(new MessageEvent(
                                "update_unlimited_state", Sku.UNLIMITED_01.getSku()));
                    }
                    isPurchaseUnlimited01 = true;
                }else if(Sku.UNLIMITED_02.getSku().equals(p.getSku())) {
                    if (!Settings.isPurchaseUnlimited02()) {
                        bbase.log("BillingStatus", "MessageEvent: Unlimited02");
                        Settings.setPurchaseUnlimited02(true);
                        EventBus.getDefault().post(new MessageEvent(
                                "update_unlimited_state", Sku.UNLIMITED_02.getSku()));
                    }
                    isPurchaseUnlimited02 = true;
                }else if(Sku.UNLIMITED_03.getSku().equals(p.getSku())) {
                    if (!Settings.isPurchaseUnlimited03()) {
                        bbase.log("BillingStatus", "MessageEvent: Unlimited03");
                        Settings.setPurchaseUnlimited03(true);
                        EventBus.getDefault().post(new MessageEvent(
                                "update_unlimited_state", Sku.UNLIMITED_03.getSku()));
                    }
                    isPurchaseUnlimited03 = true;
                }else if (Sku.REMOVE_AD.getSku().equals(p.getSku())) {
                // Here the Settings flag is not written inside the branch; the event is posted
                // first and the flag is stored after the loop.
                if (!Settings.isPurchaseRemoveAd()) {
                    bbase.log("BillingStatus", "MessageEvent: RemoveAd");
                    EventBus.getDefault().post(new MessageEvent(
                            "update_remove_ad_state", Sku.REMOVE_AD.getSku()));
                }
                isPurchaseRemoveAd= true;
                }
            }
        }
        // These writes also run when mPurchases is null, which sets every flag to false.
        Settings.setPurchaseRemoveAd(isPurchaseRemoveAd);
        Settings.setPurchaseUnlimited01(isPurchaseUnlimited01);
        Settings.setPurchaseUnlimited02(isPurchaseUnlimited02);
        Settings.setPurchaseUnlimited03(isPurchaseUnlimited03);

        // Image data is refreshed after every save, whether or not any flag changed.
        ImageDataHelper.get().updateData();
    }

    /**
     * Any other type string is ignored.
     */
    public void updateSkuDetails(List<SkuDetails> skuDetails, String skuType) {
        if ("subs".equals(skuType)) {
            mSubsSkuDetails = skuDetails;
        } else if ("inapp".equals(skuType)) {
            mInappSkuDetails = skuDetails;
        }
    }

    public List<Purchase> getPurchases() {
        return mPurchases;
    }

    public SkuDetails getSkuDetail(String sku, String skuType) {
        // An empty or null SKU gives null. So does a type other than "inapp" or "subs", or details
        // not yet loaded.
        if (TextUtils.isEmpty(sku)) {
            return null;
        }
        if ("inapp".equals(skuType) && mInappSkuDetails != null) {
            for (SkuDetails D : mInappSkuDetails) {
                if (sku.equals(D.getSku())) {
                    return D;
                }
            }
        }
        if ("subs".equals(skuType) && mSubsSkuDetails != null) {
            for (SkuDetails D : mSubsSkuDetails) {
                if (sku.equals(D.getSku())) {
                    return D;
                }
            }
        }
        return null;
    }
}
