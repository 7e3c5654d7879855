package app.deviceinfo;

import android.os.Build;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs that the device is rooted: a test-keys build, su binaries in the usual places, and su on
 * the shell's path.
 */
class PrivilegeEscalationInfo {

    private static final String[] suPaths = new String[]{
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/system/app/Superuser.apk"
    };

    public static JSONObject getPrivilegeEscalationInfo() throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("isTestKeysBuild", Build.TAGS != null && Build.TAGS.contains("test-keys"));

        final JSONArray foundPaths = new JSONArray();
        for (final String path : suPaths) {
            if (new File(path).exists()) {
                foundPaths.put(path);
            }
        }
        result.put("suPaths", foundPaths);
        // Empty when "which" cannot run or finds nothing.
        result.put("whichSu", new JSONArray(CommandRunner.execute("which su")));
        return result;
    }
}
