/*
 * Shows a subscription guide page that offers one subscription or a skip to the main screen.
 * onCreate marks the guide as shown, connects billing and wires both buttons. Once billing is set
 * up, in-app and subscription details are queried and cached in BillingStatus, and the weekly
 * subscription price fills the button text. The subscribe button starts the purchase flow and, on
 * success, remembers the SKU in mCurrentSku. onPurchasesUpdated uses it to record success or
 * failure analytics for that purchase only, then clears it. When the purchase state shows the
 * subscription, the page moves to MainActivity.
 */
package landero.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daltedex.business.bbase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import landero.R;
import landero.billing.BillingManager;
import landero.billing.BillingStatus;
import landero.billing.Sku;
import landero.common.Settings;
import landero.common.UsageConst;

public class SubscribeActivity extends AppCompatActivity {
    private BillingManager mBillingManager;
    /**
     * Non-empty only while a purchase started from this page awaits its result; it decides whether
     * onPurchasesUpdated records purchase analytics.
     */
    private String mCurrentSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The translucent bars and immersive flags are applied only on API 19 (KitKat) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // Clears the guide flag as soon as the page opens, whether or not the user subscribes.
        Settings.setShowSubscribeGuide(false);
        // Billing is set up before the buttons are wired, so mBillingManager exists when the
        // subscribe button runs.
        initBilling();
        initWidget();
        bbase.usage().record(UsageConst.SIMPLE_GUIDE_SUBSCRIBE_PAGE_PV);

    }

    private void initWidget() {
        Button goStraightBtn = findViewById(R.id.go_straight);
        goStraightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record(UsageConst.SIMPLE_GUIDE_CLICK_SKIP);
                startActivity(new Intent(SubscribeActivity.this, MainActivity.class));
                finish();
            }
        });

        View getStartedBtn = findViewById(R.id.get_started);
        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record(UsageConst.SIMPLE_GUIDE_CLICK_SUBSCRIBE);
                mBillingManager.initiatePurchaseFlow(Sku.UNLIMITED_01.getSku(), BillingClient.SkuType.SUBS, new BillingManager.PurchaseFlowListener() {
                    @Override
                    public void onPurchaseFlowEnd(int responseCode) {
                        // A non-OK code means the flow did not start or failed at once. It is
                        // logged with its code, shown as an error toast, and mCurrentSku stays
                        // unset.
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            Map<String, String> params = new HashMap<>();
                            params.put("sku", Sku.UNLIMITED_01.getSku());
                            params.put("error_code", String.valueOf(responseCode));
                            params.put("page", "subscribe");
                            bbase.usage().record("purchase_flow", params);
                            if (mBillingManager != null) {
                                mBillingManager.errorToast(responseCode);
                            }
                        } else {
                            // Remembers the SKU so onPurchasesUpdated can tell this purchase apart
                            // and attribute it to this page.
                            mCurrentSku = Sku.UNLIMITED_01.getSku();
                        }
                    }
                });
            }
        });
    }

    private void initBilling() {
        mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(int responseCode) {
                // Queries run only when setup succeeded and the service is still connected;
                // otherwise prices are never loaded and the button text stays at its layout
                // default.
                if (responseCode == BillingClient.BillingResponse.OK && mBillingManager.isServiceConnected()) {
                    mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, Sku.getSkuList(BillingClient.SkuType.INAPP), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                BillingStatus.get().updateSkuDetails(skuDetailsList, BillingClient.SkuType.INAPP);
                            }
                        }
                    });
                    mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, Sku.getSkuList(BillingClient.SkuType.SUBS), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                BillingStatus.get().updateSkuDetails(skuDetailsList, BillingClient.SkuType.SUBS);
                                // Only the subscription query updates the button, because the
                                // weekly price comes from a subscription SKU.
                                updateButtonText(skuDetailsList);
                            }
                        }
                    });
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {

            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    // Success analytics are recorded only for purchases that match the SKU started
                    // here; mCurrentSku is cleared afterwards even when nothing matched.
                    if (!TextUtils.isEmpty(mCurrentSku)) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getSku().equals(mCurrentSku)) {
                                bbase.log("SubscribeActivity", "onPurchasesUpdated: " + purchase.getSku());
                                Map<String, String> params = new HashMap<>();
                                params.put("sku", mCurrentSku);
                                params.put("page", "subscribe");
                                SkuDetails skuDetail = BillingStatus.get().getSkuDetail(purchase.getSku(), BillingClient.SkuType.SUBS);
                                if (skuDetail != null) {
                                    params.put("price", skuDetail.getPrice());
                                }
                                bbase.usage().record("purchase_success", params);
                            }
                        }
                        mCurrentSku = null;
                    }
                    // Every OK update reaches BillingStatus, including purchases not started from
                    // this page, so the subscription check below can also succeed from an earlier
                    // purchase.
                    BillingStatus.get().updatePurchase(purchases);
                    if (Settings.isPurchaseUnlimited01()) {
                        startActivity(new Intent(SubscribeActivity.this, MainActivity.class));
                        finish();
                    }

                } else if (!TextUtils.isEmpty(mCurrentSku)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("error_code", String.valueOf(responseCode));
                    params.put("sku", mCurrentSku);
                    params.put("page", "subscribe");

                    bbase.usage().record("purchase_failure", params);

                    mCurrentSku = null;
                }
            }
        });
    }

    /**
     * Takes the price of the SKU whose period is the ISO 8601 one-week value P1W; if several
     * match, the last one wins.
     */
    private void updateButtonText(List<SkuDetails> skuDetailsList) {
        String price = "";
        for (SkuDetails skuDetails : skuDetailsList) {
            Log.d("touchpal", skuDetails.getSubscriptionPeriod() + skuDetails.getPrice());
            if (skuDetails.getSubscriptionPeriod().equals("P1W")) {
                price = skuDetails.getPrice();
            }
        }
        // An empty price means no weekly SKU was found, so the layout text is kept. A price such
        // as "$0.99" (length 5) replaces it.
        if (price.length() > 1) {
            TextView text = findViewById(R.id.sub_button_text_2);
            text.setText("Only " + price + "/week,you can be VIP.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingManager != null) {
            // Releases the billing connection made in initBilling; the null check covers a destroy
            // before setup.
            mBillingManager.destroy();
        }
    }
}
