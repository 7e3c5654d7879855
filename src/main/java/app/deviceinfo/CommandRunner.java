/*
 * Runs a command through Runtime.exec and collects its standard output line by line into a list.
 * Failures to start or to read are logged and leave the list empty or partial; no exception
 * reaches the caller.
 */
package app.deviceinfo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class CommandRunner {
    private static final String TAG = "r9.h";

    public static List<String> execute(final String command) {
        final List<String> result = new ArrayList<>();

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (final IOException ex) {
            Log.d(TAG, "Could not execute command: " + command);
        }

        // process stays null when exec failed, and then an empty list is returned.
        if (process != null) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                while (true) {
                    final String line = reader.readLine();
                    if (line == null) {
                        break;
                    }

                    result.add(line);
                }
            } catch (final IOException ex) {
                Log.d(TAG, ex.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException ex) {
                        // ignore close exception
                    }
                }
            }

            // destroy is called after reading, whether reading reached end of stream or stopped on
            // an IOException.
            process.destroy();
        }

        return result;
    }

}
