/*
 * Reads small text files line by line and trims each line. Every read goes through
 * readLinesFromFile, which returns the lines read before any IOException and never returns null.
 * Callers therefore get empty text or an empty list for a missing or unreadable file.
 */
package app.deviceinfo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileUtils {

    private static final String logTag = "r9.q";

    public static String readFileAsText(String filename) {

        List<String> lines = readLines(filename);
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            // Every line, the last one included, gets a trailing newline after trimming, so "a\n
            // b" reads as "a\nb\n".
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public static String readFirstLine(String filename) {

        List<String> lines = readLinesFromFile(filename, true);
        if (lines == null || lines.isEmpty()) {
            return "";
        }
        return lines.get(0);
    }

    public static List<String> readLines(String filename) {

        return readLinesFromFile(filename, false);
    }

    private static List<String> readLinesFromFile(String filename, boolean onlyFirstLine) {

        final List<String> lines = new ArrayList();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(new File(filename)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Leading and trailing whitespace is removed, which also drops any trailing
                // carriage return.
                lines.add(line.trim());
                if (onlyFirstLine) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.d(logTag, "Could not read file: " + filename);
        } finally {
            // Closing in finally releases the file after success or a read error; a failure to
            // close is ignored.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {}
            }
        }
        return lines;
    }
}
