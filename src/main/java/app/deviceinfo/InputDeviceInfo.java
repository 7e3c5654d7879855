/*
 * Lists input devices from sysfs: each inputN directory under /sys/class/input/ becomes an object
 * holding its name and id fields. Unreadable files give empty strings through
 * FileUtils.readFirstLine, and a class directory that can't be listed gives an empty array.
 */
package app.deviceinfo;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InputDeviceInfo {

    private static JSONObject describeDevice(File directory) throws JSONException {

        JSONObject device = new JSONObject();
        JSONObject identifier = new JSONObject();


        // getPath keeps the parent path, for example /sys/class/input/input3, so the file paths
        // below resolve inside that directory.
        String dirName = directory.getPath();
        device.put("name", FileUtils.readFirstLine(dirName + "/name"));

        identifier.put("busType", FileUtils.readFirstLine(dirName + "/id/bustype"));
        identifier.put("product", FileUtils.readFirstLine(dirName + "/id/product"));
        identifier.put("vendor", FileUtils.readFirstLine(dirName + "/id/vendor"));
        identifier.put("version", FileUtils.readFirstLine(dirName + "/id/version"));

        device.put("identifier", identifier);

        return device;
    }

    public static JSONArray getInputDevices() throws JSONException {

        JSONArray devices = new JSONArray();
        File inputPath = new File("/sys/class/input/");
        File[] dirs = inputPath.listFiles();
        if (dirs == null) {
        return devices;
        }

        for (File dir : dirs) {
            // The whole name must match, so input3 counts while event3 or mouse0 do not.
            if (dir.isDirectory() && Pattern.matches("input[0-9]+", dir.getName())) {
                devices.put(describeDevice(dir));
            }
        }
        return devices;
    }
}
