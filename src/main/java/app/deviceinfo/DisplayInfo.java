/*
 * Reports the screen size in pixels and the dpi of the default display. It picks an API by SDK
 * level: the display mode on 23 and above, real metrics on 17 to 22, and the raw-size methods by
 * reflection on 14 to 16. A -1 left by a failed or skipped path falls back to the app-visible
 * metrics.
 */
package app.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

class DisplayInfo {

    private static final String logTag = "r9.p";

    public static JSONObject getDisplayInfo(Context context) throws JSONException {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // These metrics supply the dpi values and the fallback size for every branch.
        display.getMetrics(metrics);

        // Get the real screen size, falling back to the metrics if unavailable
        int realWidth = -1;
        int realHeight = -1;

        if (Build.VERSION.SDK_INT >= 23) {
            final Display.Mode mode = display.getMode();
            realWidth = mode.getPhysicalWidth();
            realHeight = mode.getPhysicalHeight();
        }
        else if (Build.VERSION.SDK_INT >= 17) {
            // getRealMetrics overwrites metrics, so on 17 to 22 the dpi values also come from the
            // real metrics.
            display.getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                // Any reflection failure is logged and leaves the -1 values. Below level 14 no
                // branch runs, so both stay -1.
                realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (NoSuchMethodException e) {
                Log.d(logTag, e.toString());
            } catch (InvocationTargetException e) {
                Log.d(logTag, e.toString());
            } catch (IllegalAccessException e) {
                Log.d(logTag, e.toString());
            }
        }

        // If either value is -1, both are replaced, so width and height always come from the same
        // source.
        if (realWidth == -1 || realHeight == -1) {
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
        }

        JSONObject info = new JSONObject();
        info.put("widthPixels", realWidth);
        info.put("heightPixels", realHeight);

        info.put("xDpi", metrics.xdpi);
        info.put("yDpi", metrics.ydpi);
        return info;
    }
}
