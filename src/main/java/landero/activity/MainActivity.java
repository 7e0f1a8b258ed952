/*
 * Runs the app's main screen: three tabbed fragments in a ViewPager, plus billing, ads, sounds and
 * the rate, subscribe and unlock dialogs. onCreate connects billing and caches the in-app and
 * subscription SKU details in BillingStatus, then builds the tabs, shows the entry interstitial
 * and asks for permissions. Fragments post MessageEvents over EventBus, and these open the rate
 * dialog or the unlock dialog. From that dialog the user can subscribe or watch a rewarded ad.
 * State shared across callbacks: mCurrentSku, set when a purchase flow returns OK and read by
 * onPurchasesUpdated, and the isRewarded/isClosed pair that gates an ad unlock. onResume starts
 * the stay-time clock and onPause reports it.
 */
package landero.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.RewardedAdListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import landero.R;
import landero.bbase.ads.AdPosition;
import landero.bbase.ads.AdsHelper;
import landero.billing.BillingManager;
import landero.billing.BillingStatus;
import landero.billing.Sku;
import landero.callback.OnBackHandler;
import landero.common.Constans;
import landero.common.MessageEvent;
import landero.common.Settings;
import landero.common.UsageConst;
import landero.data.DbHelper;
import landero.data.ImageFileHelper;
import landero.fragment.LibraryFragment;
import landero.fragment.MyWorkFragment;
import landero.fragment.UserImportFragment;
import landero.manager.SoundManager;
import landero.util.Util;
import landero.view.TintableImageView;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The screen is registered with EventBus from onCreate to onDestroy, so it receives MessageEvents
 * only while it exists.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Passed to the rate dialog as the feedback address.
     */
    public static final String FEED_BACK_EMAIL = "support@mail.example";
    /**
     * Interstitial show counts at which the remove-ads prompt appears. Only an exact match counts:
     * a count of 30 shows the prompt, and 31 does not.
     */
    public static final int[] showRemoveAdsCount = {10, 30, 60, 100, 110, 120, 130, 140, 150, 160};
    /**
     * Request code that goes with the combined permission request in checkAndRequestPermission.
     */
    public static final int PERMISSION_STORAGE_REQUEST_CODE = 256;
    public static final long OLD_USER_TIME_MILLIS = 3000000;

    /**
     * Holds the most recently built subscribe or unlock dialog. Each new dialog overwrites it, and
     * startSubsOperation dismisses whatever it holds after a successful purchase flow.
     */
    AlertDialog alertDialog;

    private ViewPager mViewPager;
    private SmartTabLayout mSmartTabLayout;
    /**
     * Created once in initBilling and released in onDestroy. startSubsOperation checks it for null
     * before use.
     */
    private BillingManager mBillingManager;
    /**
     * Non-empty only between a purchase flow returning OK and the next onPurchasesUpdated. That
     * window lets a purchase update be credited to a purchase the user started here.
     */
    private String mCurrentSku;
    private Context context;
    /**
     * Set on every onResume and read in onPause to measure one visible session.
     */
    private long mStartTime;
    /**
     * Id of the image whose unlock dialog was shown last. It is attached to the purchase_success
     * record and cleared after any successful purchase update.
     */
    private String mShowDialogFromImageId;
    private OnBackHandler mOnBackHandler;

    /**
     * Both flags must be true before a rewarded ad unlocks an image. The reward callback and the
     * ad-close callback each set one of them.
     */
    private boolean isRewarded, isClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        context = this;
        // Window flags are applied before setContentView, so the layout is laid out fullscreen
        // from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // Registered before anything can post, so onMessageEvent receives clicks from the
        // fragments. onDestroy unregisters.
        EventBus.getDefault().register(this);

        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Billing setup is asynchronous. SKU details arrive later through the listener and may be
        // missing if a dialog is opened too early.
        initBilling();

        initWidget();
        // A stored 0 means no value yet, so the first-entry time is written only once and never
        // overwritten.
        if (SharePreUtils.getInstance().getLong(Settings.FIRST_ENTER_MAIN_TIME, 0) == 0) {
            SharePreUtils.getInstance().putLong(Settings.FIRST_ENTER_MAIN_TIME, System.currentTimeMillis());
        }
        showAds();
        checkAndRequestPermission();
    }

    private void checkAndRequestPermission() {
        // Asks for all three permissions in one EasyPermissions request, showing a rationale
        // dialog with OK and Cancel buttons.
        EasyPermissions.requestPermissions(
                new PermissionRequest.Builder(this, PERMISSION_STORAGE_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)
                        .setPositiveButtonText(android.R.string.ok)
                        .setNegativeButtonText(android.R.string.cancel)
                        .build());
    }

    private void showAds() {
        // Records the same eligibility value that decides the show below, so the analytics match
        // the actual decision.
        AdsHelper.recordAds("before_interstitial", "enter_app_interstitial", AdsHelper.getIns().canShowEnterAds());

        if (AdsHelper.getIns().canShowEnterAds()) {
            AdsHelper.getIns().showEnterAds(AdPosition.enter_app_interstitial, this);
        }
    }

    private void dbWriteTest() {
    }

    private void initBilling() {
        mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {

            @Override
            public void onBillingClientSetupFinished(int billingResponseCode) {
                // Details are queried only when setup returned OK and the service is still
                // connected. In-app and subscription SKUs are queried separately and cached in
                // BillingStatus by type. A failed query leaves that type's cache untouched.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    if (mBillingManager.isServiceConnected()) {
                        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, Sku.getSkuList(BillingClient.SkuType.INAPP), (responseCode, skuDetailsList) -> {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                BillingStatus.get().updateSkuDetails(skuDetailsList, BillingClient.SkuType.INAPP);
                            }
                        });

                        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, Sku.getSkuList(BillingClient.SkuType.SUBS), (responseCode, skuDetailsList) -> {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                BillingStatus.get().updateSkuDetails(skuDetailsList, BillingClient.SkuType.SUBS);
                            }
                        });
                    }
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {
            }

            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
                // Debug-only log of the raw update, including the SKU this screen is waiting for.
                if (bbase.isDebug()) {
                    Log.i("MainActivity", "onPurchasesUpdated: " + resultCode + " " + mCurrentSku + " " + purchases);
                }

                // A null purchase list with an OK code falls to the failure branch.
                if (resultCode == BillingClient.BillingResponse.OK && purchases != null) {
                    // An empty mCurrentSku means this update did not come from a flow started
                    // here, so no success is recorded. The purchases are still stored below.
                    if (!TextUtils.isEmpty(mCurrentSku)) {
                        //purchase success
                        for (Purchase purchase : purchases) {
                            // Only the purchase whose SKU matches the one started here is
                            // recorded. The price is looked up in the subscription cache and left
                            // out if those details never loaded.
                            if (purchase.getSku().equals(mCurrentSku)) {
                                bbase.log("MainActivity", "onPurchasesUpdated: " + purchase.getSku());
                                Map<String, String> values = new HashMap<>();
                                values.put("sku", mCurrentSku);
                                values.put("image_id", mShowDialogFromImageId);
                                values.put("page", "main");
                                SkuDetails skuDetail = BillingStatus.get().getSkuDetail(purchase.getSku(), BillingClient.SkuType.SUBS);
                                if (skuDetail != null) {
                                    values.put("price", skuDetail.getPrice());
                                }
                                bbase.usage().record("purchase_success", values);
                            }
                        }
                        // Cleared so a later update for the same SKU is not recorded again.
                        mCurrentSku = null;
                    }
                    mShowDialogFromImageId = null;
                    // Every successful update refreshes the stored purchases, whether or not this
                    // screen started the flow.
                    BillingStatus.get().updatePurchase(purchases);
                } else {
                    // A failure is recorded only while a flow started here is pending. The pending
                    // SKU is then cleared.
                    if (!TextUtils.isEmpty(mCurrentSku)) {
                        //purchase fail
                        Map<String, String> values = new HashMap<>();
                        values.put("error_code", String.valueOf(resultCode));
                        values.put("sku", mCurrentSku);
                        values.put("page", "main");
                        bbase.usage().record("purchase_failure", values);
                        mCurrentSku = null;
                    }
                }
            }
        });
    }

    private void initWidget() {

        mSmartTabLayout = findViewById(R.id.smart_tab);
        mViewPager = findViewById(R.id.view_pager);

        // The tab order is library, my work, import. Positions 0, 1 and 2 are relied on by the
        // custom tab view, the usage records and onBackPressed.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this).add(R.string.tab_name_library, LibraryFragment.class)
                        .add(R.string.tab_name_mywork, MyWorkFragment.class)
                        .add(R.string.tab_name_import, UserImportFragment.class)
                        .create());

        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps all three fragments alive while any one tab is shown.
        mViewPager.setOffscreenPageLimit(2);

        // Builds each tab from main_custom_tab, with the icon and label picked by position. Any
        // position outside 0 to 2 gets an empty tab view.
        mSmartTabLayout.setCustomTabView((container, position, adapter1) -> {
            View view = View.inflate(this, R.layout.main_custom_tab, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            TintableImageView image = view.findViewById(R.id.tab_image);
            TextView text = view.findViewById(R.id.tab_text);
            switch (position) {
                case 0:
                    text.setText(R.string.tab_name_library);
                    image.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_library));
                    break;
                case 1:
                    text.setText(R.string.tab_name_mywork);
                    image.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_mywork));
                    break;
                case 2:
                    text.setText(R.string.tab_name_import);
                    image.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_import));
                    break;
                default:
                    break;
            }

            return view;
        });

        // Attaching the pager builds one tab per adapter page, using the provider set above.
        mSmartTabLayout.setViewPager(mViewPager);

        // onPageSelected does not fire for the starting page, so the first visible tab is recorded
        // here by hand.
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem == 0) {
            bbase.usage().record(UsageConst.TAB_LIBRARY_SHOW);
        } else if (currentItem == 1) {
            bbase.usage().record(UsageConst.TAB_MYWORK_SHOW);
        } else if (currentItem == 2) {
            bbase.usage().record(UsageConst.TAB_USER_UPLOAD_SHOW);
        }

        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    bbase.usage().record(UsageConst.TAB_LIBRARY_SHOW);
                } else if (position == 1) {
                    bbase.usage().record(UsageConst.TAB_MYWORK_SHOW);
                } else if (position == 2) {
                    bbase.usage().record(UsageConst.TAB_USER_UPLOAD_SHOW);
                }

                // The scroll sound plays on every tab selection, including taps on the tab strip.
                SoundManager.getSoundManager(context).playShort(SoundManager.HOME_SCROLL);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void sendRoundData() {
        // Counts as a first open only when the stored status is exactly 0. The default of -1, used
        // when nothing is stored, gives false.
        boolean isFirstOpen = SharePreUtils.getInstance().getInt(WelcomeActivity.FIRST_OPEN_STATUS, -1) == 0;
        // Elapsed time since the last onResume. For example, resuming at 10,000 ms and pausing at
        // 25,000 ms reports 15,000.
        long timeSpan = System.currentTimeMillis() - mStartTime;
        Map<String, Object> map = new HashMap<>();
        map.put("stay_time", timeSpan);
        map.put("is_first_open", isFirstOpen);
        bbase.usage().record("main_activity_stay_time", map);
    }

    /**
     * Skips the quit confirmation in the overridden finish() and closes the activity at once.
     */
    public void directFinish() {
        super.finish();
    }

    /**
     * Every call to finish(), including one from the default back handling, shows a yes/no
     * confirmation instead of closing.
     */
    @Override
    public void finish() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Do you want to quit?");
        dialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Only "yes" closes the activity. It does so through directFinish, which avoids
                // reopening this dialog.
                directFinish();

            }
        });

        dialog.setNegativeButton("no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog quitDialog = dialog.create();
        quitDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stay time is reported on every pause, so one launch can produce several records.
        sendRoundData();

        // The home music stops here and starts again in onResume, so it plays only while this
        // screen is visible.
        SoundManager.getSoundManager(this).stopLongBgm(SoundManager.HOME_BGM);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the billing connection made in initBilling.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    /**
     * Delivered on the main thread because the handler opens dialogs. msg carries the image id,
     * and an empty id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (MessageEvent.CLICK_SUBS_IMAGE.equals(event.event)) {
            if (!TextUtils.isEmpty(event.msg)) {
                // The rate dialog takes priority. When it is shown, this click opens no unlock
                // dialog. A subscription image offers only subscribing.
                if (!checkAndShowRateDialog())
                    showSubsAndWatchAdDialog(event.msg, true, false);
            }
        } else if (MessageEvent.CLICK_AD_IMAGE.equals(event.event)) {
            if (!TextUtils.isEmpty(event.msg)) {
                // An ad image offers both subscribing and watching a rewarded ad.
                if (!checkAndShowRateDialog())
                    showSubsAndWatchAdDialog(event.msg, true, true);
            }
        }
    }

    /**
     * Returns true only when the rate dialog was shown, which tells the caller to skip its own
     * dialog.
     */
    private boolean checkAndShowRateDialog() {
        boolean alreadyShow = false;
        // SHOW_RATE_INTERVAL is one week. After a star is clicked, the last rate time is updated,
        // so the prompt stays away for at least that long.
        if (System.currentTimeMillis() - Settings.getLastShowRateTime() >= Constans.SHOW_RATE_INTERVAL) {
            // The daily show count is reset when the dialog was last shown on another day.
            if (!DateUtils.isToday(Settings.getShowRateDialogTime())) {
                // Starting a new day resets the per-day count.
                Settings.setShowRateDialogCount(0);
            }

            //skip on the day of the first show
            if (!DateUtils.isToday(Settings.getFirstShowTime()) && Settings.getShowRateDialogCount() < 3) {
                bbase.rate().setShortTitle(getString(R.string.app_name));
                // Only a star click updates the last rate time. Closing the dialog without a star
                // leaves the interval check open for later clicks.
                bbase.rate().setOnStarClickListener(star -> {
                    Settings.setLastShowRateTime(System.currentTimeMillis());
                });
                bbase.rate().showRateDialog(this, FEED_BACK_EMAIL);
                // The count and the time are stored after the dialog opens, and together they
                // drive the daily limit above.
                Settings.setShowRateDialogCount(Settings.getShowRateDialogCount() + 1);
                Settings.setShowRateDialogTime(System.currentTimeMillis());
                alreadyShow = true;
            }
        }

        return alreadyShow;
    }

    /**
     * Shows three subscription choices: UNLIMITED_01 with its raw price, and UNLIMITED_02 and
     * UNLIMITED_03 passed through Util.getWeekPriceFromDays with 30 and 365 days. The real_*
     * labels show all three raw prices.
     */
    private void showSubsDetailDialog() {
        View subsDetailDialog = LayoutInflater.from(context)
                .inflate(R.layout.dialog_subscribe_detail, null, false);

        SkuDetails details01 = BillingStatus.get()
                .getSkuDetail(Sku.UNLIMITED_01.getSku(), BillingClient.SkuType.SUBS);
        SkuDetails details02 = BillingStatus.get()
                .getSkuDetail(Sku.UNLIMITED_02.getSku(), BillingClient.SkuType.SUBS);
        SkuDetails details03 = BillingStatus.get()
                .getSkuDetail(Sku.UNLIMITED_03.getSku(), BillingClient.SkuType.SUBS);

        // Prices and purchase click listeners are set only when the UNLIMITED_01 details are
        // cached. Otherwise the layout shows without them.
        if (details01 != null) {
            TextView monthTextView = subsDetailDialog.findViewById(R.id.month_price);
            TextView yearTextView = subsDetailDialog.findViewById(R.id.year_price);
            TextView weekTextView = subsDetailDialog.findViewById(R.id.week_price);

            monthTextView.setText(Util.getWeekPriceFromDays(details02.getPrice(), 30));
            yearTextView.setText(Util.getWeekPriceFromDays(details03.getPrice(), 365));
            weekTextView.setText(details01.getPrice());

            TextView realMonthTextView = subsDetailDialog.findViewById(R.id.real_month_price);
            TextView realYearTextView = subsDetailDialog.findViewById(R.id.real_year_price);
            TextView realWeekTextView = subsDetailDialog.findViewById(R.id.real_week_price);

            realMonthTextView.setText(details02.getPrice());
            realYearTextView.setText(details03.getPrice());
            realWeekTextView.setText(details01.getPrice());

            View subYearLayout = subsDetailDialog.findViewById(R.id.sub_year_btn);
            View subWeekLayout = subsDetailDialog.findViewById(R.id.sub_week_btn);
            View subMonthLayout = subsDetailDialog.findViewById(R.id.sub_month_btn);

            subWeekLayout.setOnClickListener(v -> {
                startSubsOperation(Sku.UNLIMITED_01.getSku());
            });

            subMonthLayout.setOnClickListener(v -> {
                startSubsOperation(Sku.UNLIMITED_02.getSku());
            });

            subYearLayout.setOnClickListener(v -> {
                startSubsOperation(Sku.UNLIMITED_03.getSku());
            });
        }

        // Stored in alertDialog so a successful purchase flow can close it.
        alertDialog = new AlertDialog.Builder(context)
                .setView(subsDetailDialog)
                .create();

        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alertDialog.show();
    }

    private void startSubsOperation(String sku) {
        // The click is recorded before the flow starts, so it is counted even if billing is
        // missing.
        bbase.usage().record(UsageConst.MAIN_PURCHASE_FEATURE_SUBS_CLICK);
        if (mBillingManager != null) {
            mBillingManager.initiatePurchaseFlow(sku, BillingClient.SkuType.SUBS, new BillingManager.PurchaseFlowListener() {


                @Override
                public void onPurchaseFlowEnd(int responseCode) {
                    bbase.log("MainActivity", "onPurchaseFlowEnd: " + responseCode);

                    // On OK, the SKU is stored for onPurchasesUpdated to credit and the detail
                    // dialog closes. On any other code, the failure is recorded and the billing
                    // manager shows an error toast.
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        mCurrentSku = sku;
                        dismissDialog(alertDialog);
                    } else {
                        Map<String, String> values = new HashMap<>();
                        values.put("sku", sku);
                        values.put("error_code", String.valueOf(responseCode));
                        values.put("page", "main");
                        bbase.usage().record("purchase_flow", values);
                    }

                    if (responseCode != BillingClient.BillingResponse.OK) {
                        if (mBillingManager != null) {
                            mBillingManager.errorToast(responseCode);
                        }
                    }
                }
            });
        }
    }

    /**
     * The two flags choose which unlock options are visible. The image id is kept for the purchase
     * record and for the ad unlock.
     */
    private void showSubsAndWatchAdDialog(final String imageId, boolean showSubscribe, boolean showAd) {
        mShowDialogFromImageId = imageId;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout_subs_and_ad, null, false);
        alertDialog = new AlertDialog.Builder(this).setView(view).create();
        ImageView imageView = view.findViewById(R.id.image);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        title.setText(R.string.dialog_unlock_picture_title);
        message.setText(R.string.dialog_unlock_picture_content);
        View subscribe = view.findViewById(R.id.subscribe_layout);
        View adLayout = view.findViewById(R.id.ad_layout);
        subscribe.setVisibility(showSubscribe ? View.VISIBLE : View.GONE);
        adLayout.setVisibility(showAd ? View.VISIBLE : View.GONE);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before the detail dialog opens, because the detail
                // dialog replaces the alertDialog field.
                dismissDialog(alertDialog);
                showSubsDetailDialog();
            }
        });

        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record(UsageConst.MAIN_PURCHASE_FEATURE_AD_CLICK);
                // The dialog closes right after the ad is requested. The unlock itself waits for
                // the ad callbacks.
                showReward(imageId);
                dismissDialog(alertDialog);
            }
        });

        // Loads the gray asset version of the image as a preview.
        Glide.with(view)
                .load(ImageFileHelper.getGrayImageAssetsUri(imageId))
                .into(imageView);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alertDialog.show();

        // Recorded after show, so only dialogs actually displayed are counted.
        bbase.usage().record(UsageConst.MAIN_PURCHASE_FEATURE_SHOW);
    }

    private void showReward(final String imageId) {
        // Records the attempt before the rewarded ad is asked for.
        AdsHelper.recordAds("before_reward", "unlock_reward", true);
        // The reward and the close callbacks can arrive in either order. Each sets its own flag
        // and calls notifyImageUnlock, which acts only once both are set.
        AdsHelper.getIns().showReward(AdPosition.unlock_reward, new RewardedAdListener() {
            @Override
            public void onRewarded(final float amount, final String type) {
                isRewarded = true;
                notifyImageUnlock(imageId);
            }

            @Override
            public void onDismissed() {
            }
        }, this, null, new Ads.OnAdsCloseListener() {
            @Override
            public void onAdsClose() {
                isClosed = true;
                notifyImageUnlock(imageId);
            }
        });
    }

    // Unlocks only once the reward was granted and the ad was closed
    private void notifyImageUnlock(String imageId) {
        // Both flags are reset before unlocking, so one ad unlocks one image. For example,
        // onRewarded alone sets isRewarded and does nothing, and the later onAdsClose sets
        // isClosed and triggers the unlock.
        if (isRewarded && isClosed) {
            isRewarded = false;
            isClosed = false;

            // The unlock is saved to the database, then broadcast so subscribers such as the
            // fragments can refresh, then recorded.
            DbHelper.saveUnlockImageInfo(imageId);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.UNLOCK_AD_IMAGE, imageId));
            bbase.usage().record(UsageConst.UNLOCK_IMAGE_BY_AD, imageId);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();

        // Runs on every resume, so the remove-ads prompt repeats on each resume while the
        // interstitial count equals a listed value.
        checkAndShowRemoveAdsDialog();
        SoundManager.getSoundManager(this).playLongBgm(SoundManager.HOME_BGM);

    }

    public void setOnBackHandler(OnBackHandler handler) {
        // Only one handler is kept, and a later call replaces the earlier one.
        mOnBackHandler = handler;
    }

    @Override
    public void onBackPressed() {
        // Back on any other tab returns to the library tab. On the library tab, the handler gets
        // the first chance, and returning true consumes the press.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        } else {
            if (mOnBackHandler == null || !mOnBackHandler.onBackPressed()) {
                // With no handler, or with one that returns false, the default handling runs,
                // which reaches the overridden finish() and its quit prompt.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkAndShowRemoveAdsDialog() {
        int currentCount = Settings.getInterstitialAdsShowCount();
        // The listed counts are distinct, so at most one prompt opens per call. Both of its
        // buttons only dismiss it.
        for (int count : showRemoveAdsCount) {
            if (count == currentCount) {
                new AlertDialog.Builder(this).setMessage("Remove all cut-in & banner Ads.")
                        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog(dialog);
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog(dialog);
                            }
                        }).show();
            }
        }
    }

    /**
     * Accepts null. Any exception from dismiss is printed and swallowed, so callers in click
     * listeners and billing callbacks never see it.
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
}
