/*
 * Foreground-time contract: attach to the application, then read this process's time or the
 * all-time total in milliseconds.
 */
package landero.util.timetracker;

import android.app.Application;

public interface IAppTimeTracker {
    void attach(Application application);
    long getCurrentStayTimeMillis();

    void setCurrentStayTimeMillis(long timeMillis);

    long getTotalStayTimeMillis();
}
