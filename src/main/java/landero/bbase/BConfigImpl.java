/*
 * Fixed IBConfig answers: debug and VIP are both off, and the target build time is null.
 */
package landero.bbase;

import com.daltedex.business.config.IBConfig;

public class BConfigImpl implements IBConfig {


    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean isVip() {
        return false;
    }

    @Override
    public String targetAppBuildTime() {
        return null;
    }
}
