/*
 * Wraps the Play Billing client for one Activity. The constructor connects and, once setup reports
 * OK, queries owned purchases. Each request method (purchase flow, SKU details, consume, purchase
 * query) is wrapped in a Runnable and passed to executeServiceRequest. That method runs the
 * request at once when connected, or else starts a new connection and runs it on successful setup.
 * Purchases arriving through onPurchasesUpdated, from the client or from a query, are
 * signature-checked, collected in mPurchases and reported to the BillingUpdatesListener. destroy()
 * ends the connection and drops the activity and listener.
 */
package landero.billing;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daltedex.business.bbase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import landero.R;

/**
 * Registered as the client's PurchasesUpdatedListener, so results of flows started by
 * launchBillingFlow come back through onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    // Default value of mBillingClientResponseCode until BillingManager was not yeat initialized
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private static final String TAG = "BillingManager";

    /** A reference to BillingClient **/
    private BillingClient mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    private BillingUpdatesListener mBillingUpdatesListener;

    private Activity mActivity;

    /**
     * Verified purchases gathered by handlePurchase. Only a successful full query clears the list,
     * and the listener receives this same list object.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Tokens already handed to consumeAsync. The set is created on the first consume and nothing
     * removes entries from it, so a token is consumed at most once per manager.
     */
    private Set<String> mTokensToBeConsumed;

    /**
     * Set only after executeOnSuccess and the listener have run, so during those calls it still
     * holds the previous code.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    // Please insert your Google Play public key here!
    private final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public BillingManager(@NonNull Activity activity, final BillingUpdatesListener updatesListener) {
        logd(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // setListener(this) routes purchase results into onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        logd(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                logd(TAG, "Setup successful. Querying inventory.");
                // This runs inside the setup callback after mIsServiceConnected became true, so
                // executeServiceRequest runs the query directly instead of reconnecting.
                queryPurchases();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // Only an OK code adds purchases. On any other code the listener still receives the
        // unchanged mPurchases together with that code.
        if (resultCode == BillingResponse.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        if(mBillingUpdatesListener != null) {
            mBillingUpdatesListener.onPurchasesUpdated(resultCode, mPurchases);
        }
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType, PurchaseFlowListener purchaseFlowListener) {
        // Null old SKUs make this a plain purchase rather than a replace, as the log line in the
        // request shows.
        initiatePurchaseFlow(skuId, null, billingType, purchaseFlowListener);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus,
                                     final String billingType, final PurchaseFlowListener purchaseFlowListener) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                logd(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).setOldSkus(oldSkus).build();
                // The returned code only reports whether the flow started; the purchase itself
                // arrives later through onPurchasesUpdated.
                int code = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                logd(TAG, "initiatePurchaseFlow run: code " + code);
                if (purchaseFlowListener != null) {
                    purchaseFlowListener.onPurchaseFlowEnd(code);
                }
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up the client.
     */
    public void destroy() {
        logd(TAG, "Destroying the manager.");
        // endConnection is called only when the client reports ready, but the activity and
        // listener are cleared in every case. Later callbacks therefore skip the listener, and
        // errorToast returns early.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mActivity = null;
        mBillingUpdatesListener = null;
    }

    public void querySkuDetailsAsync(@SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                // The response is forwarded unchanged. The caller's listener is invoked without a
                // null check, so it must be non-null.
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                            }
                        });
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * Handle a consumption of the purchase
     */
    public void consumeAsync(final String purchaseToken) {
        // The duplicate check applies from the second call on, because the first call only creates
        // the set. For example, consuming token "a" twice logs and skips the second request.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            logi(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // The token is recorded before the request runs. A later call with the same token is
        // skipped even if the first consume failed or never ran.
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // Consume results reach the listener only while it is set; after destroy() they
                // are dropped.
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode);
                }
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Handle a purchase
     */
    private void handlePurchase(Purchase purchase) {
        // Purchases failing verification are logged and dropped, so they never reach mPurchases or
        // the listener.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            logi(TAG, "verifyValidSignature: Signature " + purchase.getSignature());
            logi(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        logd(TAG, "Got a verified purchase: " + purchase);

        // No duplicate check is made here; only onQueryPurchasesFinished empties the list.
        mPurchases.add(purchase);
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result == null || result.getResponseCode() != BillingResponse.OK) {
            logw(TAG, "Billing client was null or result code (" + result
                    + ") was bad - quitting");
            return;
        }

        logd(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();
        // Clearing first makes the query result replace the list rather than extend it.
        // onPurchasesUpdated then verifies each entry again and notifies the listener.
        onPurchasesUpdated(BillingResponse.OK, result.getPurchasesList());
    }


    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     */
    public boolean areSubscriptionsSupported() {
        // This calls the client directly without executeServiceRequest, so it relies on an
        // existing connection. Any non-OK code counts as unsupported.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingResponse.OK) {
            logw(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingResponse.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchasesResult = null;
                try {
                    // Subscription history is requested only to log its response code and entry
                    // count. Its result never enters the purchase list.
                    mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                            // Only the count is logged, purchases carry purchase tokens
                            Log.i(TAG, "onPurchaseHistoryResponse: " + responseCode + " "
                                    + (purchasesList == null ? 0 : purchasesList.size()));
                        }
                    });
                    long time = System.currentTimeMillis();
                    // queryPurchases returns its result synchronously, so the elapsed time
                    // measures this call alone.
                    purchasesResult = mBillingClient.queryPurchases(SkuType.INAPP);
                    logi(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                            + "ms");
                    // If there are subscriptions supported, we add subscription rows as well
                    if (areSubscriptionsSupported()) {
                        Purchase.PurchasesResult subscriptionResult
                                = mBillingClient.queryPurchases(SkuType.SUBS);
                        logi(TAG, "Querying purchases and subscriptions elapsed time: "
                                + (System.currentTimeMillis() - time) + "ms");

                        // Subscription purchases are appended into the in-app result's own list,
                        // so one result carries both kinds. If either list is null, the in-app
                        // result is kept as it is.
                        if (subscriptionResult != null
                                && subscriptionResult.getResponseCode() == BillingResponse.OK) {
                            if (subscriptionResult.getPurchasesList() != null
                                    && purchasesResult.getPurchasesList() != null) {
                                purchasesResult.getPurchasesList()
                                        .addAll(subscriptionResult.getPurchasesList());
                            }
                        } else {
                            loge(TAG, "Got an error response trying to query subscription purchases");
                        }
                    } else {
                        if (purchasesResult.getResponseCode() == BillingResponse.OK) {
                            logi(TAG, "Skipped subscription purchases query since they are not supported");
                        } else {
                            logw(TAG, "queryPurchases() got an error response code: " +
                                    purchasesResult.getResponseCode());
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed, and purchasesResult, possibly still null, goes on
                    // to onQueryPurchasesFinished, which quits on null.
                    e.printStackTrace();
                }
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Start a connection. In case the connection was successfully established, we call
     * executeOnSuccess.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // The flag is set before executeOnSuccess runs, so requests it issues execute directly. A
        // failed setup skips executeOnSuccess but still reports its code to the listener.
        try {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                    logd(TAG, "Setup finished. Response code: " + billingResponseCode);

                    if (billingResponseCode == BillingResponse.OK) {
                        mIsServiceConnected = true;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onBillingClientSetupFinished(billingResponseCode);
                    }
                    mBillingClientResponseCode = billingResponseCode;
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only the flag is cleared; the next request through executeServiceRequest
                    // then starts a fresh connection.
                    mIsServiceConnected = false;
                }
            });
        } catch (Exception e) {
            // Exceptions from startConnection are printed and swallowed, so executeOnSuccess
            // simply never runs.
            e.printStackTrace();
        }
    }

    private void executeServiceRequest(Runnable runnable) {
        // When disconnected, the request becomes the success callback of a new connection. It runs
        // only if that setup returns OK; otherwise it is dropped without any error reaching the
        // caller.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            // Verification is delegated to Security.verifyPurchase with the stored key, and an
            // IOException from it counts as a failed check.
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            loge(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }

    /**
     * Each log helper writes only while bbase.isDebug() returns true.
     */
    private void logd(@NonNull final String tag, @NonNull final String msg) {
        if(bbase.isDebug()) {
            Log.d(tag, msg);
        }
    }

    private void logi(@NonNull final String tag, @NonNull final String msg) {
        if(bbase.isDebug()) {
            Log.i(tag, msg);
        }
    }

    private void logw(@NonNull final String tag, @NonNull final String msg) {
        if(bbase.isDebug()) {
            Log.w(tag, msg);
        }
    }

    private void loge(@NonNull final String tag, @NonNull final String msg) {
        if(bbase.isDebug()) {
            Log.e(tag, msg);
        }
    }

    /**
     * Callbacks the manager drives: the setup result, each consume result with its token, and the
     * full purchase list after every update.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished(@BillingClient.BillingResponse int responseCode);
        void onConsumeFinished(String token, @BillingClient.BillingResponse int result);
        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
    }

    public interface ServiceConnectedListener {
        /**
         * Notifies the listener that the Billing Client has finished setup.
         */
        void onServiceConnected(@BillingClient.BillingResponse int resultCode);
    }

    public interface PurchaseFlowListener {
        /**
         * Notifies the listener that the purchase flow has been launched.
         */
        void onPurchaseFlowEnd(@BillingClient.BillingResponse int resultCode);
    }

    /**
     * Three known response codes map to fixed strings, and any other code is formatted into a
     * generic message. The method returns without a toast once destroy() has cleared the activity.
     */
    public void errorToast(int responseCode) {
        if (mActivity == null) {
            return;
        }

        String toastText;
        switch (responseCode) {
            case BillingResponse.USER_CANCELED:
                toastText = mActivity.getString(R.string.purchase_toast_cancel);
                break;
            case BillingResponse.ITEM_ALREADY_OWNED:
                toastText = mActivity.getString(R.string.purchase_toast_subscribed);
                break;
            case BillingResponse.SERVICE_UNAVAILABLE:
                toastText = mActivity.getString(R.string.purchase_toast_network_failed);
                break;
            default:
                // The error-code string resource serves as a format pattern with the numeric code
                // as its single argument.
                toastText = String.format(mActivity.getString(R.string.purchase_toast_error_code), responseCode);
                break;
        }
        Toast.makeText(mActivity, toastText, Toast.LENGTH_LONG).show();
    }
}
