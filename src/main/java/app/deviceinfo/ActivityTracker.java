/*
 * Listens to application activity lifecycle callbacks and exposes a static current activity
 * through getCurrentActivity. ActivityResolver reads that value on Ice Cream Sandwich and later.
 */
package app.deviceinfo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityTracker
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every tracker instance and every caller share one value. It may be null, and
     * getCurrentActivity passes null straight through.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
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
}
