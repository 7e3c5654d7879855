package app.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;

class PermissionChecker {

    /**
     * True when the app holds the permission, whether granted at install or at run time.
     */
    public static boolean hasPermission(final Context context, final String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
