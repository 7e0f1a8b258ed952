/*
 * Picks, at process start, which service to launch by comparing this process's name with the two
 * names in the configurations the subclass supplies.
 */
package daltedex.bbase.daemon.mars;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.daltedex.business.utils.Utils;

/**
 * An Application whose two watchdog processes keep each other's service running: in each of
 * them, onCreate starts the service of the other one.
 */
public abstract class DaemonApplication extends Application {

    protected abstract DaemonConfigurations getDaemonConfigurations();

    @Override
    public void onCreate() {
        super.onCreate();
        DaemonConfigurations configs = getDaemonConfigurations();
        String process = Utils.getProcessName(this, android.os.Process.myPid());
        // Returns when there are no configurations or the process name can't be found; a process
        // matching neither name, such as the main one, starts nothing.
        if (configs == null || process == null) return;
        if (process.equals(configs.persistentConfig.processName)) {
            startDaemonService(configs.daemonConfig);
        } else if (process.equals(configs.daemonConfig.processName)) {
            startDaemonService(configs.persistentConfig);
        }
    }

    private void startDaemonService(DaemonConfigurations.DaemonConfiguration config) {
        try {
            // The service is addressed by class name within this package; a failure to start it is
            // printed and ignored, so start-up goes on.
            startService(new Intent().setComponent(new ComponentName(getPackageName(), config.serviceName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
