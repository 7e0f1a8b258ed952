/*
 * Application setup that runs only in the process whose name equals the package name. There it
 * starts the polling service, then initializes the bbase library and widgets, attaches the time
 * tracker and creates the Firebase Analytics instance. It also gives the daemon base class two
 * process-name and service/receiver pairings.
 */
package landero;

import android.content.Intent;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;

import daltedex.bbase.daemon.mars.DaemonApplication;
import daltedex.bbase.daemon.mars.DaemonConfigurations;

import landero.bbase.BBaseDaemonReceiver;
import landero.bbase.BBaseDaemonService;
import landero.bbase.BBasePollingReceiver;
import landero.bbase.BBasePollingService;
import landero.bbase.BConfigImpl;
import landero.util.timetracker.AppTimeTracker;

public class BaseApplication extends DaemonApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs in every process of the app, including the ":bwatch1" and ":bwatch2"
        // processes named below. Comparing the process name with the package name keeps setup in
        // the main process only. If the name lookup returns null, no setup runs at all.
        final String self = Utils.getProcessName(this, android.os.Process.myPid());
        if (self != null) {
            boolean defaultProcess = self.equals(getPackageName());
            if (defaultProcess) createInitInMainProcess();
        }
    }

    private void createInitInMainProcess() {
        // A failure to start the polling service is caught and logged, so initCommunity and
        // initBBase still run.
        try {
            Intent intent = new Intent(this, BBasePollingService.class);
            startService(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        initCommunity();
        initBBase();
    }

    private void initCommunity() {

    }

    public void initBBase() {
        bbase.Ext.initBBaseApp(this, new BConfigImpl());
        bbase.Ext.initBBaseWidgets();
        AppTimeTracker.getInstance().attach(this);
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected DaemonConfigurations getDaemonConfigurations() {

        // Each entry ties a process name to a service and receiver, both passed as canonical class
        // names. The first uses the polling pair and the second the daemon pair.
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.landero.number.drawing.coloring.art:bwatch1",
                BBasePollingService.class.getCanonicalName(),
                BBasePollingReceiver.class.getCanonicalName());

        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.landero.number.drawing.coloring.art:bwatch2",
                BBaseDaemonService.class.getCanonicalName(),
                BBaseDaemonReceiver.class.getCanonicalName());

        return new DaemonConfigurations(configuration1, configuration2);
    }
}
