/*
 * Holds the event path strings passed to the usage recorders, each made by prefixing a name with
 * BASE_USAGE so all share one root, e.g. INSTALL_APP is "/B/INSTALL_APP". BASE_EXT builds a
 * separate package-based suffix at call time.
 */
package com.daltedex.business.func.noah.usage;

import com.daltedex.business.bbase;

public class UsageConst {

    /**
     * Shared prefix of every path below; changing it changes every recorded path at once.
     */
    public static final String BASE_USAGE = "/B/";

    public static final String INSTALL_APP = BASE_USAGE + "INSTALL_APP";
    public static final String FEEDS_SHOWN = BASE_USAGE + "FEEDS_SHOWN";
    public static final String FEEDS_AD_SHOW = BASE_USAGE + "FEEDS_AD_SHOW";
    public static final String FEEDS_AD_CLICK = BASE_USAGE + "FEEDS_AD_CLICK";
    public static final String FEEDS_FIRST_AD_SHOW = BASE_USAGE + "FEEDS_FIRST_AD_SHOW";
    public static final String FEEDS_FIRST_AD_CLICK = BASE_USAGE + "FEEDS_FIRST_AD_CLICK";
    public static final String FEEDS_EXIT = BASE_USAGE + "FEEDS_EXIT";
    public static final String FEEDS_EXIT_AD_SHOW = BASE_USAGE + "FEEDS_EXIT_AD_SHOW";
    public static final String FEEDS_EXIT_AD_CLICK = BASE_USAGE + "FEEDS_EXIT_AD_CLICK";
    public static final String FEEDS_CARD_LOAD = BASE_USAGE + "FEEDS_CARD_LOAD";
    public static final String FEEDS_CARD_CLICK = BASE_USAGE + "FEEDS_CARD_CLICK";
    public static final String FEEDS_DATA_SHOWN = BASE_USAGE + "FEEDS_DATA_SHOWN";
    public static final String BALLOON_SHOW = BASE_USAGE + "BALLOON_SHOW";
    public static final String BALLOON_CLICK = BASE_USAGE + "BALLOON_CLICK";
    public static final String EXIT_AD_SHOW = BASE_USAGE + "EXIT_AD_SHOW";
    public static final String EXIT_AD_CLICK = BASE_USAGE + "EXIT_AD_CLICK";
    public static final String USER_ACTIVE = BASE_USAGE + "USER_ACTIVE";
    public static final String ACTIVE_FAIL_S = BASE_USAGE + "ACTIVE_FAIL_S";
    public static final String ACTIVE_FAIL_T = BASE_USAGE + "ACTIVE_FAIL_T";
    public static final String NEW_USER = BASE_USAGE + "NEW_USER";
    public static final String RATE_SHOW = BASE_USAGE + "RATE_SHOW";
    /**
     * One path per star rating, 1 through 5, so the chosen star shows up in the path rather than
     * in a value.
     */
    public static final String RATE_STAR_CLICK_1 = BASE_USAGE + "RATE_STAR_CLICK_1";
    public static final String RATE_STAR_CLICK_2 = BASE_USAGE + "RATE_STAR_CLICK_2";
    public static final String RATE_STAR_CLICK_3 = BASE_USAGE + "RATE_STAR_CLICK_3";
    public static final String RATE_STAR_CLICK_4 = BASE_USAGE + "RATE_STAR_CLICK_4";
    public static final String RATE_STAR_CLICK_5 = BASE_USAGE + "RATE_STAR_CLICK_5";
    public static final String RATE_RATE = BASE_USAGE + "RATE_RATE";
    public static final String RATE_LATER = BASE_USAGE + "RATE_LATER";
    public static final String RATE_CLOSE = BASE_USAGE + "RATE_CLOSE";
    public static final String ENTER_SKIP_CLICK_SKIP = BASE_USAGE + "ENTER_SKIP_CLICK_SKIP";
    public static final String FP_OPEN_PLAY = BASE_USAGE + "FP_OPEN_PLAY";
    public static final String FP_SHOW_FEEDS = BASE_USAGE + "FP_SHOW_FEEDS";
    public static final String FP_SHOW_URL = BASE_USAGE + "FP_SHOW_URL";
    /**
     * The constant's name and its value differ: what gets recorded is "/B/FP_INTERCEPT_NOTI".
     */
    public static final String FP_INTERCEPT_NOTIFICATION = BASE_USAGE + "FP_INTERCEPT_NOTI";
    public static final String FP_SHOW_APP_FAMILY = BASE_USAGE + "FP_SHOW_APP_FAMILY";
    public static final String FP_SHOW_APP_WALL = BASE_USAGE + "FP_SHOW_APP_WALL";

    /**
     * These pm_guide paths are lower case, unlike the ones above; the string value, not the
     * constant name, is what gets recorded, so keep its exact spelling.
     */
    public static final String PM_GUIDE_SHOW = BASE_USAGE +"pm_guide_show";
    public static final String PM_GUIDE_OUT_OPEN = BASE_USAGE +"pm_guide_out_open";
    public static final String PM_GUIDE_OUT_CLOSE = BASE_USAGE +"pm_guide_out_close";

    public static final String PM_GUIDE_ALL_COMPLETE = BASE_USAGE +"pm_guide_all_complete";
    public static final String PM_GUIDE_PROTECT_CLICK = BASE_USAGE +"pm_guide_protect_click";
    public static final String PM_GUIDE_AUTO_START_CLICK = BASE_USAGE +"pm_guide_auto_start_click";
    public static final String PM_GUIDE_OVERLAY_CLICK = BASE_USAGE +"pm_guide_overlay_click";
    public static final String PM_GUIDE_APP_USAGE_CLICK = BASE_USAGE +"pm_guide_app_usage_click";
    public static final String PM_GUIDE_CLOSE_CLICK = BASE_USAGE +"pm_guide_close_click";

    public static final String APP_EXIT = BASE_USAGE + "APP_EXIT";


    /**
     * A method, not a constant, so it is recomputed on every call: "com.example.app" gives
     * "_com_example_app", and if bbase.app() throws only "_" is returned.
     */
    public static final String BASE_EXT() {
        String ext = "_";
        try {
            ext += bbase.app().getPackageName().replace(".","_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }
}
