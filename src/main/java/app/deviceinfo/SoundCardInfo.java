/*
 * Gathers ALSA sound details from the /proc/asound tree into one JSON object: card ids, the driver
 * version, sequencer drivers and PCM devices. Every read goes through the FileUtils helpers.
 */
package app.deviceinfo;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SoundCardInfo {

    private static JSONArray getCards() {
        final JSONArray result = new JSONArray();

        final File soundDir = new File("/proc/asound/");
        // listFiles returns null when the directory is missing or unreadable, and the result is
        // then an empty array.
        final File[] files = soundDir.listFiles();
        if (files != null) {
            for (final File file : files) {
                // Only directories named card followed by digits count, such as card0 or card12;
                // all other entries are skipped.
                if (file.isDirectory() && Pattern.matches("card[0-9]+", file.getName())) {
                    final File cardId = new File(file.getPath() + "/id");
                    if (cardId.exists()) {
                        result.put(FileUtils.readFirstLine(cardId.getPath()));
                    }
                }
            }
        }

        return result;
    }

    private static String getDriverVersion() {
        // Stays empty when the version file does not exist.
        String version = "";

        final File driverVersion = new File("/proc/asound/version");
        if (driverVersion.exists()) {
            final String[] parts = FileUtils.readFileAsText(driverVersion.getPath()).split("\\s+");
            if (parts.length > 0) {
                // Takes the last whitespace-separated token of the file, so text ending in 1.0.25
                // yields 1.0.25.
                version = parts[parts.length - 1];
            }
        }

        return version;
    }

    public static JSONObject getSoundInfo() throws JSONException {
        final JSONObject result = new JSONObject();

        result.put("cards", getCards());
        result.put("driverVersion", getDriverVersion());
        result.put("drivers", FileUtils.readFileAsText("/proc/asound/seq/drivers"));
        result.put("pcm", FileUtils.readFileAsText("/proc/asound/pcm"));

        return result;
    }

}
