/*
 * Builds a JSON summary of the processor from the Java runtime, the kernel's sysfs CPU directories
 * and /proc/cpuinfo. countCpuCores walks /sys/devices/system/cpu/ and counts the entries that
 * isCpuDirectory accepts. getCpuInfo combines that count with file reads through FileUtils, which
 * give empty text rather than failing when a file can't be read.
 */
package app.deviceinfo;

import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class CpuInfo {

    private static final String logTag = "r9.j";

    // Counts the non-empty cpuN directories under /sys/devices/system/cpu/
    private static int countCpuCores() {

        final File cpusDir = new File("/sys/devices/system/cpu/");
        // Stays 0 when the directory can't be listed or access is denied, so a numCores of 0 means
        // the count is unknown.
        int cores = 0;

        try {
            final File[] cpuDevices = cpusDir.listFiles();
            if (cpuDevices == null) {
                return cores;
            }
            for (File device : cpuDevices) {
                if (isCpuDirectory(device)) {
                    cores++;
                }
            }
        } catch (SecurityException e) {
            Log.d(logTag, "Could not access dir " + cpusDir.toString());
        }

        return cores;
    }

    /**
     * Determine if current path is a valid path. /sys/devices/system/cpu/cpu0
     */
    private static boolean isCpuDirectory(File pathname) {
        // Pattern.matches needs the whole name to match, so cpu0 and cpu12 count while cpufreq,
        // cpuidle or cpu0a do not; a matching directory with no listable children is also
        // rejected.
        if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
            File[] subFiles = pathname.listFiles();
            return subFiles != null && subFiles.length > 0;
        }
        return false;
    }

    public static JSONObject getCpuInfo() throws JSONException {
        JSONObject info = new JSONObject();
        Runtime runtime = Runtime.getRuntime();
        // This is the number of processors available to the VM right now, so it can be lower than
        // the sysfs count.
        info.put("availableProcessors", runtime.availableProcessors());

        info.put("numCores", countCpuCores());
        info.put("cpuInfo", FileUtils.readFileAsText("/proc/cpuinfo"));
        // Frequencies are read for cpu0 only and kept as the kernel's text, or empty if the file
        // can't be read.
        info.put("cpuMinFreqKhz", FileUtils.readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
        info.put("cpuMaxFreqKhz", FileUtils.readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
        info.put("arch", StringUtils.toSafeString(System.getProperty("os.arch")));
        return info;
    }
}
