/*
 * String identifiers for usage tracking, grouped by screen: the welcome page, the five-step simple
 * guide with its subscribe prompt, main-page feature and tab displays, image unlock clicks, and
 * purchase results. Each value is its constant name in lowercase, so the values stay unique as
 * long as the names do.
 */
package landero.common;

public class UsageConst {
    public static final String WELCOME_PAGE_PV = "welcome_page_pv";
    /**
     * STEP_n and STEP_PASS_n share the same index n from 1 to 5, pairing each guide step with its
     * passed counterpart.
     */
    public static final String SIMPLE_GUIDE_STEP_1 = "simple_guide_step_1";
    public static final String SIMPLE_GUIDE_STEP_2 = "simple_guide_step_2";
    public static final String SIMPLE_GUIDE_STEP_3 = "simple_guide_step_3";
    public static final String SIMPLE_GUIDE_STEP_4 = "simple_guide_step_4";
    public static final String SIMPLE_GUIDE_STEP_5 = "simple_guide_step_5";
    public static final String SIMPLE_GUIDE_STEP_PASS_1 = "simple_guide_step_pass_1";
    public static final String SIMPLE_GUIDE_STEP_PASS_2 = "simple_guide_step_pass_2";
    public static final String SIMPLE_GUIDE_STEP_PASS_3 = "simple_guide_step_pass_3";
    public static final String SIMPLE_GUIDE_STEP_PASS_4 = "simple_guide_step_pass_4";
    public static final String SIMPLE_GUIDE_STEP_PASS_5 = "simple_guide_step_pass_5";
    /**
     * The subscribe page display inside the simple guide and its two exits, subscribe or skip.
     */
    public static final String SIMPLE_GUIDE_SUBSCRIBE_PAGE_PV = "simple_guide_subscribe_page_pv";
    public static final String SIMPLE_GUIDE_CLICK_SUBSCRIBE = "simple_guide_click_subscribe";
    public static final String SIMPLE_GUIDE_CLICK_SKIP = "simple_guide_click_skip";
    public static final String MAIN_PURCHASE_FEATURE_SHOW = "main_purchase_feature_show"; //主页的feature事件的展示次数
    public static final String MAIN_PURCHASE_FEATURE_AD_CLICK = "main_purchase_feature_ad_click"; //主页的feature事件点击广告的次数
    public static final String MAIN_PURCHASE_FEATURE_SUBS_CLICK = "main_purchase_feature_subs_click"; //主页的feature事件点击订阅的次数

    public static final String TAB_LIBRARY_SHOW = "tab_library_show"; //主页library tab tab展示次数
    public static final String TAB_MYWORK_SHOW = "tab_mywork_show"; //主页mywork tab 展示次数
    public static final String TAB_USER_UPLOAD_SHOW = "tab_user_upload_show";
    public static final String IMAGE_PLAYING_TIME = "image_playing_time";  //图片游玩的时间
    /**
     * Purchase outcomes are two separate ids, one for success and one for failure, rather than one
     * id carrying a result value.
     */
    public static final String PURCHASE_SUCCESS = "purchase_success";  //付费成功
    public static final String PURCHASE_FAILURE = "purchase_failure";   //付费失败
    public static final String PURCHASE_FLOW = "purchase_flow";      //点击事件
    /**
     * The three image click ids line up by name with the three unlock types in Constans: ad,
     * subscribe and normal.
     */
    public static final String IMAGE_CLICK_AD = "image_click_ad";      //image点击广告
    public static final String IMAGE_CLICK_SUBSCRIBE = "image_click_subscribe";      //image点击订阅
    public static final String IMAGE_CLICK_NORMAL = "image_click_normal";      //image点击正常解锁
    public static final String UNLOCK_IMAGE_BY_AD = "unlock_image_by_ad";
    public static final String TAB_LIBRARY_CATEGORY_SHOW = "tab_library_category_show"; //主页library下面的category tab展示次数

}
