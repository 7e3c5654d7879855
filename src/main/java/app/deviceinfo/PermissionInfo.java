/*
 * Builds a JSON object from the package manager's record of this app, asking PermissionChecker
 * once per requested permission. If the lookup throws NameNotFoundException, the error is logged
 * and an empty object is returned.
 */
package app.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class PermissionInfo {

    /**
     * Tag for the debug line written when the package lookup fails.
     */
    private static final String logTag = "PermissionInfo";

    /**
     * Each permission the app's manifest requests, mapped to whether it is granted now.
     */
    public static JSONObject getPermissionInfo(final Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, which also yields an
            // empty object.
            if (packageInfo.requestedPermissions != null) {
                for (final String permission : packageInfo.requestedPermissions) {
                    result.put(permission, PermissionChecker.hasPermission(context, permission));
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            Log.d(logTag, e.toString());
        }
        return result;
    }
}
