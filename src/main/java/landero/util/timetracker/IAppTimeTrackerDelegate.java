/*
 * Measures foreground time by timing each resume-to-pause span. Resume stamps the start, and pause
 * adds the elapsed span both to an in-memory count and to a running total kept in SharePreUtils.
 * attach registers the callbacks and copies that stored total as the time from earlier processes.
 * Later pauses raise only the stored value, not the copy, so no span is counted twice: a copy of
 * 60000 plus 5000 ms in the app gives 65000.
 */
package landero.util.timetracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.daltedex.business.utils.SharePreUtils;

class IAppTimeTrackerDelegate implements Application.ActivityLifecycleCallbacks, IAppTimeTracker{

    private static final String STAY_APP_MILLIS = "stay_app_millis";
    private long startTime;
    private long currentStayTimeMillis; // currentStayTimeMillis进程终止后消失
    private boolean isInApp; // 标记当前是否在应用内
    private long previousStayMillis; // 之前进程中停留的时间

    @Override
    public void attach(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        previousStayMillis = SharePreUtils.getInstance().getLong(STAY_APP_MILLIS, 0);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        startTime = System.currentTimeMillis();
        isInApp = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Gaps between one activity's pause and the next activity's resume are not counted.
        long thisTime = System.currentTimeMillis() - startTime;
        currentStayTimeMillis += thisTime;
        long totalStayMillis = SharePreUtils.getInstance().getLong(STAY_APP_MILLIS, 0);
        SharePreUtils.getInstance().putLong(STAY_APP_MILLIS, totalStayMillis + thisTime);
        isInApp = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public long getCurrentStayTimeMillis() {
        // While resumed, the open span is added on the fly: 3000 stored plus a resume 2000 ms ago
        // reads 5000.
        return isInApp ? currentStayTimeMillis + (System.currentTimeMillis() - startTime) : currentStayTimeMillis;
    }

    @Override
    public void setCurrentStayTimeMillis(long timeMillis) {
        // Only the in-memory count changes; the stored total keeps every span already written to
        // it.
        currentStayTimeMillis = timeMillis;
    }

    /**
     * 返回当前时间和之前进程中停留的时间之和
     */
    @Override
    public long getTotalStayTimeMillis() {
        return previousStayMillis + getCurrentStayTimeMillis();
    }
}
