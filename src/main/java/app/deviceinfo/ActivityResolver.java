/*
 * Picks which activity to use: below Ice Cream Sandwich, the one passed in; from that level on,
 * the one ActivityTracker reports.
 */
package app.deviceinfo;

import android.app.Activity;
import android.os.Build;

public class ActivityResolver {

    static Activity resolveActivity(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return activity;
        }

        return ActivityTracker.getCurrentActivity();
    }

}
