/*
 * Drives periodic polling. On creation it binds to ProcessMainService and starts a timer; once the
 * binder arrives, each tick calls pollingAction through the IProcessMain interface. The timer and
 * the remote handle are static, so they outlive any one instance and are shared by the start, stop
 * and status methods. Destroying the service cancels the timer and unbinds.
 */
package landero.bbase;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import landero.IProcessMain;

public class BBasePollingService extends Service {
    /**
     * Null when no polling is scheduled; stopWork resets it so that startWork can schedule again.
     */
    private static Timer sTimer;
    private static IProcessMain mRemoteService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mRemoteService = IProcessMain.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        //so we prevent multiple timer.
        if (!isWorkRunning()) {
            bindService(new Intent(this, ProcessMainService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
            startWork();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWork();
        unbindService(mServiceConnection);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding to this service yields no interface.
        return null;
    }

    public static void startWork() {
        if (sTimer == null) {
            sTimer = new Timer();
            // The first tick comes after 1 s, then one every 3 s. Ticks before the binder connects
            // do nothing, and an exception from one call is printed without stopping later ticks.
            sTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mRemoteService != null) {
                            mRemoteService.pollingAction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000, 1000 * 3);
        }
    }

    public static void stopWork() {
        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }
    }

    public static Boolean isWorkRunning() {
        // True only when a timer exists and the binder has connected, so a timer still waiting on
        // a connection counts as not running.
        return sTimer != null && mRemoteService != null;
    }
}
