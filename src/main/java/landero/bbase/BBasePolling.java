package landero.bbase;

public class BBasePolling {
    /**
     * Run on every polling tick by ProcessMainService, but the method body is empty.
     */
    public static void bbasePollingAction() {
    }
}
