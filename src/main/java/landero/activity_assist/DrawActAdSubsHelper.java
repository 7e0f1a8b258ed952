/*
 * Runs the draw screen's monetisation: a native banner, interstitials, rewarded videos that add
 * tool stock, and subscription purchases through a BillingManager. The tool dialog is the hub:
 * non-subscribers pick a rewarded video (watchAdCallback) or a subscription (showSubsDetailDialog,
 * then startSubsOperation). Subscribers, or users who bought during this session, draw from a
 * per-day free quota kept in date-named preferences. The purchase path relies on shared fields:
 * currentBuyProp and mCurrentSku are set before the billing callback reads them. Every credit goes
 * through GameProps storage and then asks the activity to refresh its tool views.
 */
package landero.activity_assist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.daltedex.business.bbase;
import com.eldedor.android.mediation.core.AdTemplate;
import com.eldedor.android.mediation.core.AdView;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.RewardedAdListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import landero.R;
import landero.activity.DrawActivity;
import landero.bbase.ads.AdPosition;
import landero.bbase.ads.AdsHelper;
import landero.billing.BillingManager;
import landero.billing.BillingStatus;
import landero.billing.Sku;
import landero.common.Settings;
import landero.data.GameProps;
import landero.util.Util;

/**
 * Assists the draw screen with banner and interstitial ads, rewarded videos that grant tools, and
 * subscription purchases. Tool types are the GameProps item types.
 */
public class DrawActAdSubsHelper {

    /**
     * Holds whichever dialog was created last, either the tool chooser or the subscription detail,
     * so every dismissDialog(mAlertDialog) call closes the one currently on screen.
     */
    private AlertDialog mAlertDialog;
    /**
     * Set only after a purchase flow starts with response 0. It is cleared after the next purchase
     * update, so only one pending SKU is matched at a time.
     */
    private String mCurrentSku;
    private String materialId;
    private String currentToolId;
    /**
     * Tool type to credit when a subscription completes. It is set by the chooser's subscribe
     * button before the detail dialog opens.
     */
    int currentBuyProp;
    /**
     * Each flag is raised in the matching onRewarded and consumed in onAdsClose, so stock is
     * credited only when the ad network reported a reward before the ad closed.
     */
    private boolean isBombRewarded;
    private boolean isPromptRewarded;
    private boolean isShieldRewarded;
    private boolean isEraserRewarded;
    /**
     * Produces an eight-digit year-month-day key. Each calendar day therefore gets its own
     * preferences file, and the daily counts read as 0 on a new day.
     */
    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd");
    /**
     * Maps GameProps tool types to the labels used in usage events. An unknown type yields null.
     */
    HashMap<Integer,String> recordMap=new HashMap<>();
    DrawActivity context;

    /**
     * Order matters: the banner and enter interstitial are requested as soon as the screen builds
     * it, the back-to-home interstitial is preloaded, and billing starts last. recordMap is filled
     * afterwards, which works because none of those calls read it.
     */
    public DrawActAdSubsHelper(DrawActivity context,String materialId) {
        this.context=context;
        this.materialId=materialId;
        initAds();
        checkAndShowEnterAds();
        requestBackToHomeAds();
        initBilling();
        recordMap.put(GameProps.BOMB,"bomb");
        recordMap.put(GameProps.PROMPT,"prompt");
        recordMap.put(GameProps.PROTECT,"protect");
        recordMap.put(GameProps.MAGIC_ERASER,"magic_eraser");
    }


    /**
     * Skips the banner entirely for purchase users. Otherwise it records the attempt and hands the
     * ad view and its container to AdsHelper with the 60-high feeds banner template.
     */
    private void initAds() {
        if (!Settings.isPurchaseUser()) {
            FrameLayout adContainer = context.findViewById(R.id.ad_container);
            AdView adView = context.findViewById(R.id.ad_view);
            AdsHelper.recordAds("before_native", "draw_banner_native", true);
            AdsHelper.getIns().showNativeAds(adView, adContainer, AdPosition.draw_banner_native, AdTemplate.feeds_banner_60);
        }
    }

    /**
     * Registers the billing listener. Only onPurchasesUpdated does work, matching results against
     * the SKU this helper launched.
     */
    private void initBilling() {
        mBillingManager = new BillingManager(this.context, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(int billingClientResponseCode) {

            }

            @Override
            public void onConsumeFinished(String token, int result) {

            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (bbase.isDebug()) {
                    Log.i("DrawActivity", "onPurchasesUpdated: " + responseCode + " " + purchases);
                }
                // Response code 0 with a non-null list is treated as success; any other outcome
                // falls to the failure branch below.
                if (responseCode == 0 && purchases != null) {
                    List<Purchase> purchasesCaches = BillingStatus.get().getPurchases();
                    if (bbase.isDebug()) {
                        Log.i("DrawActivity", "onPurchasesUpdated: currentSku " + mCurrentSku);
                        Log.i("DrawActivity", "onPurchasesUpdated: purchasesCaches " + purchasesCaches);
                    }
                    // Purchases arriving with no pending SKU, for example from outside this
                    // screen, only update the cached status and grant nothing.
                    if (!TextUtils.isEmpty(mCurrentSku)) {
                        for (Purchase purchase : purchases) {
                            // Only the purchase whose SKU equals the pending one is credited.
                            // Other entries in the list are skipped here but still stored by
                            // updatePurchase.
                            if (!purchase.getSku().equals(mCurrentSku)) {
                                continue;
                            }
                            bbase.log("DrawActivity", "onPurchasesUpdated: " + purchase.getSku());
                            Map<String, String> values = new HashMap<>();
                            values.put("sku", mCurrentSku);
                            values.put("image_id", materialId);
                            values.put("page", "draw");
                            // Price is added to the event only when subscription details for the
                            // SKU are cached.
                            SkuDetails skuDetails = BillingStatus.get().getSkuDetail(purchase.getSku(), "subs");
                            if (skuDetails != null) {
                                values.put("price", skuDetails.getPrice());
                            }
                            bbase.usage().record("purchase_success", values);
                            // Credits the tool the user chose in the chooser dialog. buySuccess
                            // then switches later dialogs to the free-quota branch, the banner is
                            // hidden, and the subscription dialog is closed.
                            subSuccessCallback(currentBuyProp);
                            buySuccess=true;
                            hideCurrentAd();
                            dismissDialog(mAlertDialog);
                        }
                        // Cleared even when no purchase matched, so a later unrelated update
                        // cannot be credited against a stale SKU.
                        mCurrentSku = null;
                    }
                    BillingStatus.get().updatePurchase(purchases);
                } else if (!TextUtils.isEmpty(mCurrentSku)) {
                    Map<String, String> values = new HashMap<>();
                    values.put("error_code", String.valueOf(responseCode));
                    values.put("sku", mCurrentSku);
                    values.put("page", "draw");
                    bbase.usage().record("purchase_failure", values);
                    mCurrentSku = null;
                }
            }
        });
    }


    private BillingManager mBillingManager;
    /**
     * Starts false and is only ever set to true, by a matched purchase. Once set, it stays true
     * for this helper's lifetime.
     */
    boolean buySuccess=false;

    /**
     * Shows the rewarded video for the given tool type. Each case uses its own ad position and
     * reward flag and the same reward amounts as subSuccessCallback: prompt +6, magic eraser +1,
     * bomb +2, protect +3. Unknown types show nothing.
     */
    private void watchAdCallback(int type) {
        switch (type) {
            case GameProps.PROMPT:
                AdsHelper.recordAds("before_reward", "prompt_reward", true);
                AdsHelper.getIns().showReward(AdPosition.prompt_reward, new RewardedAdListener() {
                    @Override
                    public void onRewarded(float amount, String currency) {
                        isPromptRewarded = true;
                    }

                    @Override
                    public void onDismissed() {

                    }
                }, context, null, new Ads.OnAdsCloseListener() {
                    @Override
                    public void onAdsClose() {
                        dismissDialog(mAlertDialog);
                        // The flag is reset before crediting so the reward is applied once. For
                        // example, 4 prompts in storage become 10.
                        if (isPromptRewarded) {
                            isPromptRewarded = false;
                            GameProps.savePropStorage(type, GameProps.getPropStorage(type, context) + 6, context);
                            context.refreshToolView();
                        }
                    }
                });
                break;
            case GameProps.MAGIC_ERASER:
                AdsHelper.recordAds("before_reward", "magic_eraser_reward", true);
                AdsHelper.getIns().showReward(AdPosition.magic_eraser_reward, new RewardedAdListener() {
                    @Override
                    public void onRewarded(float amount, String currency) {
                        isEraserRewarded = true;
                    }

                    @Override
                    public void onDismissed() {

                    }
                }, context, null, new Ads.OnAdsCloseListener() {
                    @Override
                    public void onAdsClose() {
                        dismissDialog(mAlertDialog);
                        if (isEraserRewarded) {
                            isEraserRewarded = false;
                            GameProps.savePropStorage(type, GameProps.getPropStorage(type, context) + 1, context);
                            context.refreshToolView();
                        }
                    }
                });
                break;
            case GameProps.BOMB:
                AdsHelper.recordAds("before_reward", "bomb_reward", true);
                AdsHelper.getIns().showReward(AdPosition.bomb_reward, new RewardedAdListener() {
                    @Override
                    public void onRewarded(float amount, String currency) {
                        isBombRewarded = true;
                    }

                    @Override
                    public void onDismissed() {

                    }
                }, context, null, new Ads.OnAdsCloseListener() {
                    @Override
                    public void onAdsClose() {
                        dismissDialog(mAlertDialog);
                        if (isBombRewarded) {
                            isBombRewarded = false;
                            GameProps.savePropStorage(type, GameProps.getPropStorage(type, context) + 2, context);
                            context.refreshToolView();
                        }
                    }
                });
                break;
            case GameProps.PROTECT:
                AdsHelper.recordAds("before_reward", "shield_reward", true);
                AdsHelper.getIns().showReward(AdPosition.shield_reward, new RewardedAdListener() {
                    @Override
                    public void onRewarded(float amount, String currency) {
                        isShieldRewarded = true;
                    }

                    @Override
                    public void onDismissed() {

                    }
                }, context, null, new Ads.OnAdsCloseListener() {
                    @Override
                    public void onAdsClose() {
                        dismissDialog(mAlertDialog);
                        if (isShieldRewarded) {
                            isShieldRewarded = false;
                            GameProps.savePropStorage(type, GameProps.getPropStorage(type, context) + 3, context);
                            context.refreshToolView();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Adds a fixed amount per tool type to stored stock and refreshes the activity's tool views.
     * Used both for subscription purchases and for each free daily use.
     */
    private void subSuccessCallback(int type) {
        int addNum = 0;
        switch (type) {
            case GameProps.BOMB:
                addNum = 2;
                break;
            case GameProps.MAGIC_ERASER:
                addNum = 1;
                break;
            case GameProps.PROMPT:
                addNum = 6;
                break;
            case GameProps.PROTECT:
                addNum = 3;
                break;
        }
        // An unrecognised type keeps addNum at 0, so its stock is saved back unchanged.
        GameProps.savePropStorage(type, GameProps.getPropStorage(type, context) + addNum, context);
        context.refreshToolView();
    }

    /**
     * Launches the subscription flow for the given SKU. A non-zero launch result is logged and
     * shown as an error toast. Zero stores the SKU so onPurchasesUpdated can recognise the
     * resulting purchase.
     */
    private void startSubsOperation(String sku) {
        mBillingManager.initiatePurchaseFlow(sku, "subs", new BillingManager.PurchaseFlowListener() {
            @Override
            public void onPurchaseFlowEnd(int responseCode) {
                if (responseCode != 0) {
                    Map<String, String> values = new HashMap<>();
                    values.put("sku", sku);
                    values.put("error_code", String.valueOf(responseCode));
                    bbase.usage().record("purchase_flow", values);
                    if (mBillingManager != null) {
                        mBillingManager.errorToast(responseCode);
                    }
                } else {
                    mCurrentSku = sku;
                }
            }
        });
    }

    /**
     * Builds and shows the three-plan subscription dialog. Prices come from cached subscription
     * details, and each plan button starts the matching purchase flow.
     */
    private void showSubsDetailDialog() {
        View subView = LayoutInflater.from(context).inflate(R.layout.dialog_subscribe_detail, null, false);

        SkuDetails week = BillingStatus.get().getSkuDetail(Sku.UNLIMITED_01.getSku(), "subs");
        SkuDetails month = BillingStatus.get().getSkuDetail(Sku.UNLIMITED_02.getSku(), "subs");
        SkuDetails year = BillingStatus.get().getSkuDetail(Sku.UNLIMITED_03.getSku(), "subs");

        // Prices and click listeners are bound only when weekly details are cached. Otherwise the
        // dialog still opens, with the layout's default content and no plan buttons wired.
        if (week != null) {
            TextView monthPriceText = subView.findViewById(R.id.month_price);
            TextView yearPriceText = subView.findViewById(R.id.year_price);
            TextView weekPriceText = subView.findViewById(R.id.week_price);

            TextView realMonthPrice = subView.findViewById(R.id.real_month_price);
            TextView realYearPrice = subView.findViewById(R.id.real_year_price);
            TextView realWeekPrice = subView.findViewById(R.id.real_week_price);
            realMonthPrice.setText(month.getPrice());
            realYearPrice.setText(year.getPrice());
            realWeekPrice.setText(week.getPrice());
            // The monthly and yearly prices are passed to Util with their period lengths of 30 and
            // 365 days. The weekly field shows the weekly price as is.
            monthPriceText.setText(Util.getWeekPriceFromDays(month.getPrice(), 30.0F));
            yearPriceText.setText(Util.getWeekPriceFromDays(year.getPrice(), 365.0F));
            weekPriceText.setText(week.getPrice());

            View subYear = subView.findViewById(R.id.sub_year_btn);
            View subWeek = subView.findViewById(R.id.sub_week_btn);
            View subMonth = subView.findViewById(R.id.sub_month_btn);

            subWeek.setOnClickListener(v -> startSubsOperation(Sku.UNLIMITED_01.getSku()));
            subMonth.setOnClickListener(v -> startSubsOperation(Sku.UNLIMITED_02.getSku()));
            subYear.setOnClickListener(v -> startSubsOperation(Sku.UNLIMITED_03.getSku()));
        }


        // Replacing mAlertDialog here means later dismissals, such as after a successful purchase,
        // target this dialog.
        mAlertDialog = new AlertDialog.Builder(context).setView(subView).create();
        if (mAlertDialog.getWindow() != null) {
            mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        mAlertDialog.show();
    }

    /**
     * Shows the "get tool" dialog for a GameProps item type. Non-subscribers see subscribe and/or ad
     * buttons per hasSubs and hasAd. Subscribers, or users who just bought, get 10 free uses per
     * tool per day, then only the ad.
     */
    public void showSubsAndWatchAdDialog(Drawable drawable, int type, boolean hasSubs, boolean hasAd) {
        // Records a dialog view tagged with the tool label, or null for a type missing from
        // recordMap.
        bbase.usage().record("draw_sub_ad_dialog_pv", recordMap.get(type));
        int titleId = 0;
        switch (type) {
            case GameProps.BOMB:
                titleId = R.string.dialog_bomb;
                break;
            case GameProps.MAGIC_ERASER:
                titleId = R.string.dialog_magic_eraser;
                break;
            case GameProps.PROMPT:
                titleId = R.string.dialog_light;
                break;
            case GameProps.PROTECT:
                titleId = R.string.dialog_protect;
                break;
        }
        boolean unlimitedUser = Settings.isUnlimitedUser();

        View chooser = LayoutInflater.from(context).inflate(R.layout.dialog_layout_subs_and_ad, null, false);
        ImageView imageView = chooser.findViewById(R.id.image);
        TextView title = chooser.findViewById(R.id.title);
        TextView message = chooser.findViewById(R.id.message);
        View subsBtn = chooser.findViewById(R.id.subscribe_layout);
        View adBtn = chooser.findViewById(R.id.ad_layout);
        title.setText(titleId);

        // Users who are neither unlimited nor buyers in this session get the paid choices. Every
        // other user goes to the daily free quota below.
        if (!unlimitedUser&&!buySuccess) {
            int messageId = R.string.dialog_get_tools;
            // hasSubs and hasAd independently decide which of the two buttons appear. Both can be
            // hidden.
            subsBtn.setVisibility(hasSubs ? View.VISIBLE : View.GONE);
            adBtn.setVisibility(hasAd ? View.VISIBLE : View.GONE);
            subsBtn.setOnClickListener(v -> {
                // Remembers which tool to credit before switching dialogs, because the purchase
                // callback reads currentBuyProp later.
                currentBuyProp=type;
                bbase.usage().record("show_subscribe_click", recordMap.get(type));
                dismissDialog(mAlertDialog);
                showSubsDetailDialog();
            });
            adBtn.setOnClickListener(v -> {
                bbase.usage().record("show_ad_click", recordMap.get(type));
                watchAdCallback(type);
            });
            title.setText(titleId);
            message.setText(messageId);
        } else {
            // Subscribers get each tool for free up to 10 times a day
            int todaysToolUse = getTodaysToolUse(type);
            // The quota is 10 uses per tool per day.
            if (todaysToolUse < 10) {
                message.setText("You have subscribed to Unlimited Services. get " + context.getResources().getString(titleId) + " " + "for free 10 times daily.");
                subsBtn.setVisibility(View.VISIBLE);
                adBtn.setVisibility(View.GONE);
                TextView textView1 = subsBtn.findViewById(R.id.subscribe_layout_text_1);
                textView1.setText("Accessing It free");
                TextView textView2 = subsBtn.findViewById(R.id.subscribe_layout_text_2);
                // Remaining uses are computed as 10 minus the stored count. For example, a count
                // of 3 shows "7 times left".
                textView2.setText(10 - getTodaysToolUse(type) + " times left");
                subsBtn.setOnClickListener(v -> {
                    dismissDialog(mAlertDialog);
                    // The count is incremented before the tool is credited, so a count of 3
                    // becomes 4 and the stock grows by that tool's fixed amount.
                    setTodaysToolUse(type, getTodaysToolUse(type) + 1);
                    subSuccessCallback(type);
                });
            } else {
                message.setText("You have run out today's free chance for " + context.getResources().getString(titleId));
                subsBtn.setVisibility(View.GONE);
                // Once the quota is used up, the rewarded video is the only option, and only when
                // hasAd is set.
                adBtn.setVisibility(hasAd ? View.VISIBLE : View.GONE);
                adBtn.setOnClickListener(v -> {
                    bbase.usage().record("show_ad_click", recordMap.get(type));
                    watchAdCallback(type);
                });
            }
        }
        // Ad button captions are set on every path, even when the button is hidden.
        TextView adText1 = adBtn.findViewById(R.id.ad_layout_text1);
        TextView adText2 = adBtn.findViewById(R.id.ad_layout_text2);
        adText1.setText("WATCH THE VIDEO");
        adText2.setText("ACCESS TO PROPS");

        bbase.usage().record("show_not_enough_hint");
        // Glide loads the passed drawable into the dialog's header image.
        Glide.with(chooser).load(drawable).into(imageView);
        // Assigning mAlertDialog lets the ad-close and purchase callbacks dismiss this chooser.
        mAlertDialog = new AlertDialog.Builder(context).setView(chooser).create();
        if (mAlertDialog.getWindow() != null) {
            mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        mAlertDialog.show();
    }


    /**
     * Hides the banner container after a purchase. The ad request itself is left as is.
     */
    private void hideCurrentAd() {
        context.findViewById(R.id.ad_container).setVisibility(View.GONE);
    }

    /**
     * Only requests the back-to-home interstitial so it can be loaded ahead of time. Nothing is
     * shown here.
     */
    private void requestBackToHomeAds() {
        AdsHelper.getIns().checkAndRequestAds(AdPosition.back_to_home_interstitial);
    }

    /**
     * Records whether an interstitial may show, then asks AdsHelper to check and show the
     * enter-draw interstitial over the activity.
     */
    private void checkAndShowEnterAds() {
        AdsHelper.recordAds("before_interstitial", "enter_draw_interstitial", AdsHelper.getIns().canShowInterstitialAds());
        AdsHelper.getIns().checkAndShowInterstitialAds(AdPosition.enter_draw_interstitial, context);
    }

    // Daily usage is kept in a preferences file named after the current date
    private int getTodaysToolUse(int type) {
        // The file name is today's formatted date, so reads and writes on the same day share one
        // file.
        String key = simpleDateFormat.format(new Date());
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        int count = 0;
        // Each tool type has its own key in the day's file. Missing keys and unknown types return
        // 0.
        switch (type) {
            case GameProps.BOMB:
                count = preferences.getInt("BOMB", 0);
                break;
            case GameProps.MAGIC_ERASER:
                count = preferences.getInt("MAGIC_ERASER", 0);
                break;
            case GameProps.PROMPT:
                count = preferences.getInt("PROMPT", 0);
                break;
            case GameProps.PROTECT:
                count = preferences.getInt("PROTECT", 0);
        }
        return count;
    }

    /**
     * Overwrites the day's count for one tool type. For an unknown type nothing is put, but the
     * empty edit is still committed.
     */
    private void setTodaysToolUse(int type, int value) {
        String key = simpleDateFormat.format(new Date());
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        switch (type) {
            case GameProps.BOMB:
                editor.putInt("BOMB", value);
                break;
            case GameProps.MAGIC_ERASER:
                editor.putInt("MAGIC_ERASER", value);
                break;
            case GameProps.PROMPT:
                editor.putInt("PROMPT", value);
                break;
            case GameProps.PROTECT:
                editor.putInt("PROTECT", value);
        }
        // commit writes to disk synchronously before returning, so the next getTodaysToolUse call
        // sees the new value.
        editor.commit();
    }


    /**
     * Null is ignored, and any exception thrown by dismiss is printed and swallowed so the
     * caller's remaining steps still run.
     */
    public void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Releases the billing manager. Ads and dialogs are not touched here.
     */
    public void destroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }


}
