/*
 * Plain value object pairing an event name, one of the string constants below, with optional
 * message text. Both fields are public and mutable. Matching must use the constants, because their
 * values mix lowercase and uppercase spellings.
 */
package landero.common;

public class MessageEvent {
    public String event;
    /**
     * 有些事件可能还需要传输一些信息.
     * 内容为空则表明没有附带其他信息
     */
    public String msg;

    public static final String REFRESH_IMAGE = "refresh_image";
    public static final String IMAGE_CACHE_CHANGED = "IMAGE_CACHE_CHANGED";
    public static final String IMAGE_MAKING_ADD = "IMAGE_MAKING_ADD";
    public static final String UPDATE_REMOVE_AD_STATE = "update_remove_ad_state";
    public static final String UPDATE_UNLIMITED_STATE = "update_unlimited_state";
    public static final String CLICK_NORMAL_IMAGE = "click_normal_image";
    public static final String CLICK_AD_IMAGE = "CLICK_AD_IMAGE";
    public static final String CLICK_SUBS_IMAGE = "CLICK_SUBS_IMAGE";
    public static final String UNLOCK_AD_IMAGE = "unlock_ad_image";

    public MessageEvent(String event, String msg) {
        this.event = event;
        this.msg = msg;
    }
}
