package landero.bbase;

import com.daltedex.noah.ararat.DataChannel;

public class BBasePolling {
    /**
     * Run on every polling tick by ProcessMainService: the data channel fetches whatever is due.
     */
    public static void bbasePollingAction() {
        DataChannel.getInstance().runDataChannel();
    }
}
