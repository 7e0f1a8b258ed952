/*
 * Distinct integer codes 1 to 6 tagging which alarm or notification action an event came from;
 * keep the values unique when adding codes.
 */
package landero.common;

public class BroadcastConst {
    public static final int FROM_ID_ALARM_PLAY_ME = 1;
    public static final int FROM_ID_ALARM_NOT_FINISHED = 2;
    public static final int NOTIFICATION_CLICK_7_CLOCK = 3;
    public static final int NOTIFICATION_CANCEL_7_CLOCK = 4;
    public static final int NOTIFICATION_CLICK_NOT_FINISHED = 5;
    public static final int NOTIFICATION_CANCEL_NOT_FINISHED = 6;
}
