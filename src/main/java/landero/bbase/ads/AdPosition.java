/*
 * Integer indexes into the account's others ad list, which AdsHelper resolves to davinci ids.
 * Several names share one index, so they resolve to the same ad slot.
 */
package landero.bbase.ads;

public class AdPosition {
    public final static int unlock_reward = 0;
    public final static int magic_eraser_reward = 1;
    /**
     * All rewarded positions except unlock use index 1.
     */
    public final static int bomb_reward = 1;
    public final static int shield_reward = 1;
    public final static int prompt_reward = 1;

    public final static int home_banner_native = 2;
    public final static int draw_banner_native = 3;
    public final static int card_native = 4;
    public final static int share_banner_native = 3;
    public final static int back_to_home_interstitial = 6;
    public final static int back_to_share_interstitial = 6;
    public final static int enter_app_interstitial = 5;
    public final static int enter_share_interstitial = 6;
    public final static int enter_draw_interstitial = 6;
    public final static int wakeup_interstitial = 5;
}
