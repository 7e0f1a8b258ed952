/*
 * Debug screen that shows time and ad counters and lets a tester trigger billing calls directly.
 * onCreate creates a BillingManager with the activity as its listener and prints total and current
 * stay time in whole minutes plus the current ad count. The public View-taking methods query all
 * SKU details, start purchase flows for each product, or add four minutes to the current stay
 * time. Every billing callback only logs its arguments.
 */
package landero.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import landero.R;
import landero.billing.BillingManager;
import landero.billing.Sku;
import landero.common.Settings;
import landero.util.timetracker.AppTimeTracker;

/**
 * The lint suppression covers the concatenated strings passed to setText in onCreate.
 */
@SuppressLint("SetTextI18n")
public class TestActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener, SkuDetailsResponseListener {
    private BillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        mBillingManager = new BillingManager(this, this);

        TextView timeText = findViewById(R.id.stayTime);
        long totalStayTimeMillis = AppTimeTracker.getInstance().getTotalStayTimeMillis();
        // Milliseconds to whole minutes by truncating integer division; for example, 179999 ms
        // shows as 2.
        long totalStayTime = totalStayTimeMillis / 1000 / 60;
        long currentStayTime = AppTimeTracker.getInstance().getCurrentStayTimeMillis() / 1000 / 60;
        // The text is built once in onCreate, so changes from addStayTime appear only after the
        // activity is recreated.
        timeText.setText("Total stay time " + totalStayTime + " minutes, current stay time: " + currentStayTime + " minutes," + " ads show count : " + Settings.getCurrentShowAds() + " minutes");
    }

    public void queryAll(View view) {
        // Both queries report to this activity's onSkuDetailsResponse, so their results arrive as
        // two separate log lines.
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP,
                Sku.getSkuList(BillingClient.SkuType.INAPP), this);
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS,
                Sku.getSkuList(BillingClient.SkuType.SUBS), this);
    }

    public void removeAd(View view) {
        // Starts the one-time remove-ad purchase; the flow result code is only logged.
        mBillingManager.initiatePurchaseFlow(Sku.REMOVE_AD.getSku(), BillingClient.SkuType.INAPP, new BillingManager.PurchaseFlowListener() {
            @Override
            public void onPurchaseFlowEnd(int responseCode) {
                Log.i("TestActivity", "onPurchaseFlowEnd: remove_ad " + responseCode);
            }
        });
    }

    public void subscribe01(View view) {
        // The three subscribe methods differ only in the subscription SKU they start.
        mBillingManager.initiatePurchaseFlow(Sku.UNLIMITED_01.getSku(), BillingClient.SkuType.SUBS, new BillingManager.PurchaseFlowListener() {
            @Override
            public void onPurchaseFlowEnd(int responseCode) {
                Log.i("TestActivity", "onPurchaseFlowEnd: UNLIMITED_01 " + responseCode);
            }
        });
    }

    public void subscribe02(View view) {
        mBillingManager.initiatePurchaseFlow(Sku.UNLIMITED_02.getSku(), BillingClient.SkuType.SUBS, new BillingManager.PurchaseFlowListener() {
            @Override
            public void onPurchaseFlowEnd(int responseCode) {
                Log.i("TestActivity", "onPurchaseFlowEnd: UNLIMITED_02 " + responseCode);
            }
        });
    }

    public void subscribe03(View view) {
        mBillingManager.initiatePurchaseFlow(Sku.UNLIMITED_03.getSku(), BillingClient.SkuType.SUBS, new BillingManager.PurchaseFlowListener() {
            @Override
            public void onPurchaseFlowEnd(int responseCode) {
                Log.i("TestActivity", "onPurchaseFlowEnd: UNLIMITED_03 " + responseCode);
            }
        });
    }

    @Override
    public void onBillingClientSetupFinished(int responseCode) {
        Log.i("TestActivity", "onBillingClientSetupFinished: " + responseCode);
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.i("TestActivity", "onConsumeFinished: " + token + " " + result);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.i("TestActivity", "onPurchasesUpdated: " + responseCode + " " + purchases);
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        Log.i("TestActivity", "onSkuDetailsResponse: " + responseCode + " " + skuDetailsList);
    }

    public void addStayTime(View view) {
        // Adds 4 minutes (1000 × 60 × 4 = 240000 ms) to the tracker's current stay time.
        AppTimeTracker.getInstance().setCurrentStayTimeMillis(AppTimeTracker.getInstance().getCurrentStayTimeMillis() + 1000 * 60 * 4);
    }
}
