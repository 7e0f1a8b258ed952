/*
 * Image unlock type codes 0, 1 and 2, plus a seven-day interval of 604800000 ms.
 */
package landero.common;

public class Constans {
    public static final int IMAGE_UNLOCK_TYPE_NORMAL = 0;
    public static final int IMAGE_UNLOCK_TYPE_AD = 1;
    public static final int IMAGE_UNLOCK_TYPE_SUBSCRIBE = 2;
    public static final long SHOW_RATE_INTERVAL = 7*24*60*60*1000L;
}
