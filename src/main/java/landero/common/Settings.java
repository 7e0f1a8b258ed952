/*
 * Static accessors over SharePreUtils that persist purchase flags and rate-dialog and ad-display
 * bookkeeping; each getter supplies its own default when the key has never been written. Purchase
 * state is one boolean per product, and isUnlimitedUser and isPurchaseUser combine them. The
 * current ad count lives only in a static field and is lost when the process ends.
 */
package landero.common;

import android.text.format.DateUtils;

import com.daltedex.business.utils.SharePreUtils;

public class Settings {
    /**
     * These key strings are what is stored on disk, so renaming one makes previously saved values
     * unreachable; the public keys let other code read the same entries.
     */
    private static final String SHOW_SUBSCRIBE_GUIDE = "show_subscribe_guide";
    public static final String TOTAL_SHOW_ADS_COUNT = "total_show_ads_count";
    public static final String LAST_SHOW_ENTER_ADS_TIME_MILLIS = "last_show_enter_ads_time_millis";
    public static final String SHOW_RATE_DIALOG_COUNT = "show_rate_dialog_count";
    public static final String SHOW_RATE_DIALOG_TIME = "show_rate_dialog_time";
    private static final String PURCHASE_REMOVE_AD = "purchase_remove_ad";
    private static final String PURCHASE_UNLIMITED_01 = "purchase_unlimited_01";
    private static final String PURCHASE_UNLIMITED_02 = "purchase_unlimited_02";
    private static final String PURCHASE_UNLIMITED_03 = "purchase_unlimited_03";
    public static final String FIRST_INSTALL_TIME = "first_install_time";
    public static final String LAST_SHOW_RATE_TIME = "last_show_tate_time";
    public final static String FIRST_ENTER_MAIN_TIME = "first_enter_main_time";

    /**
     * In memory only, starting at 0 in each process and never written to preferences.
     */
    private static int sCurrentShowAds;

    public static void setPurchaseRemoveAd(boolean isPurchase){
        SharePreUtils.getInstance().putBoolean(PURCHASE_REMOVE_AD, isPurchase);
    }

    /**
     * Defaults to false, so a user counts as non-purchasing until a setter has stored true.
     */
    public static boolean isPurchaseRemoveAd(){
       return SharePreUtils.getInstance().getBoolean(PURCHASE_REMOVE_AD, false);
    }

    public static void setPurchaseUnlimited01(boolean isPurchase){
        SharePreUtils.getInstance().putBoolean(PURCHASE_UNLIMITED_01, isPurchase);
    }

    public static boolean isPurchaseUnlimited01(){
        return SharePreUtils.getInstance().getBoolean(PURCHASE_UNLIMITED_01, false);
    }

    public static void setPurchaseUnlimited02(boolean isPurchase){
        SharePreUtils.getInstance().putBoolean(PURCHASE_UNLIMITED_02, isPurchase);
    }

    public static boolean isPurchaseUnlimited02(){
        return SharePreUtils.getInstance().getBoolean(PURCHASE_UNLIMITED_02,false);
    }

    public static void setPurchaseUnlimited03(boolean isPurchase){
        SharePreUtils.getInstance().putBoolean(PURCHASE_UNLIMITED_03, isPurchase);
    }

    public static boolean isPurchaseUnlimited03(){
        return SharePreUtils.getInstance().getBoolean(PURCHASE_UNLIMITED_03, false);
    }

    /**
     * Defaults to true, so the guide is due until false has been stored.
     */
    public static boolean isShowSubscribeGuide(){
        return SharePreUtils.getInstance().getBoolean(SHOW_SUBSCRIBE_GUIDE, true);
    }


    public static void setShowSubscribeGuide(boolean showed){
        SharePreUtils.getInstance().putBoolean(SHOW_SUBSCRIBE_GUIDE, showed);
    }

    /**
     * A missing key reads as 0 and yields false. Otherwise the result is true only if the stored
     * time falls outside the current local day: a time from yesterday gives true, one from this
     * morning gives false.
     */
    public static boolean isNonFirstDayUse(){
        long firstEnterMainTime = SharePreUtils.getInstance().getLong(FIRST_ENTER_MAIN_TIME, 0L);
        return firstEnterMainTime != 0 && !DateUtils.isToday(firstEnterMainTime);
    }

    /**
     * True if any of the three subscription flags is set; the remove-ad flag alone does not count.
     */
    public static boolean isUnlimitedUser(){
        return isPurchaseUnlimited01() || isPurchaseUnlimited02() || isPurchaseUnlimited03();
    }

    /**
     * Widens isUnlimitedUser with the one-time remove-ad purchase.
     */
    public static boolean isPurchaseUser(){
        return isUnlimitedUser() || isPurchaseRemoveAd();
    }

    public static void setCurrentShowAds(int count){
        sCurrentShowAds = count;
    }

    public static int getCurrentShowAds(){
        return sCurrentShowAds;
    }


    public static void setInterstitialAdsShowCount(int showAdsCount) {
        SharePreUtils.getInstance().putInt(TOTAL_SHOW_ADS_COUNT, showAdsCount);
    }

    /**
     * Persisted total, 0 before the first write.
     */
    public static int getInterstitialAdsShowCount() {
        return SharePreUtils.getInstance().getInt(TOTAL_SHOW_ADS_COUNT, 0);
    }

    //上次展示进入ads的时间戳
    public static long getLastShowEnterAdsTimeMillis() {
        // Returns 0 until a time has been stored.
        return SharePreUtils.getInstance().getLong(LAST_SHOW_ENTER_ADS_TIME_MILLIS, 0);
    }

    public static void setLastShowEnterAdsTimeMillis(long timeMillis) {
        SharePreUtils.getInstance().putLong(LAST_SHOW_ENTER_ADS_TIME_MILLIS, timeMillis);

    }


    public static int getShowRateDialogCount() {
        return SharePreUtils.getInstance().getInt(SHOW_RATE_DIALOG_COUNT, 0);
    }

    public static void setShowRateDialogCount(int showCount) {
        SharePreUtils.getInstance().putInt(SHOW_RATE_DIALOG_COUNT, showCount);
    }

    /**
     * When the rate dialog was last shown: the day its show count belongs to.
     */
    public static long getShowRateDialogTime() {
        return SharePreUtils.getInstance().getLong(SHOW_RATE_DIALOG_TIME, 0);
    }

    public static void setShowRateDialogTime(long timeMillis) {
        SharePreUtils.getInstance().putLong(SHOW_RATE_DIALOG_TIME, timeMillis);
    }

    /**
     * Reads and writes the FIRST_INSTALL_TIME key, with a default of 0.
     */
    public static long getFirstShowTime() {
        return SharePreUtils.getInstance().getLong(FIRST_INSTALL_TIME, 0);
    }

    public static void setFirstShowTime(long showTime) {
        SharePreUtils.getInstance().putLong(FIRST_INSTALL_TIME, showTime);
    }

    /**
     * Defaults to 0 when never stored, and is kept separate from the rate-dialog time under
     * SHOW_RATE_DIALOG_TIME.
     */
    public static long getLastShowRateTime() {
        return SharePreUtils.getInstance().getLong(LAST_SHOW_RATE_TIME, 0);
    }

    public static void setLastShowRateTime(long timeMillis) {
        SharePreUtils.getInstance().putLong(LAST_SHOW_RATE_TIME, timeMillis);
    }



}
