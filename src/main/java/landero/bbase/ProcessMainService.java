/*
 * Bound service whose IProcessMain binder does the polling work for BBasePollingService. Each
 * pollingAction runs the data-channel poll, then a daily step. The daily step sends the
 * referrer-update broadcast to this package and refreshes the noah config at most once per
 * calendar day, tracked by a shared-preferences timestamp.
 */
package landero.bbase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.DateUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

import landero.IProcessMain;

public class ProcessMainService extends Service {
    private final IProcessMain.Stub mServiceBinder = new IProcessMain.Stub() {
        @Override
        public void pollingAction() throws RemoteException {
            bbase.loge("c.isInitOK() pollingAction->" + bbase.initStatus());
            try {
                // A failing data-channel poll is printed and does not block the daily check below.
                BBasePolling.bbasePollingAction();
            } catch (Exception e) {
                e.printStackTrace();
            }

            pollingActionByDay();
        }

        @Override
        public void pollingActionByDay() throws RemoteException {
            long lastPollingActionByDayTimestamp = SharePreUtils.getInstance().getLong(
                    "bbase_polling_action_by_day", 0);
            // The stored default of 0 is not today, so the very first call runs the daily work;
            // with 3 s ticks, later calls that day skip it.
            if (!DateUtils.isToday(lastPollingActionByDayTimestamp)) {
                bbase.loge("c.isInitOK() pollingActionByDay->" + bbase.initStatus());
                // Saved before the work below, so a failure there is not retried until the next
                // day.
                SharePreUtils.getInstance().putLong("bbase_polling_action_by_day", System.currentTimeMillis());

                // send referrer intent
                Intent intent = new Intent();
                intent.setAction("com.daltedex.bbase.UPDATE_REFERRER_BROADCAST");
                intent.setPackage(bbase.app().getPackageName());
                bbase.app().sendBroadcast(intent);

                try {
                    bbase.noah().updateNoahConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceBinder;
    }


}
