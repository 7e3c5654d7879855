/*
 * Receives the finished payload once collection ends; DataCollector invokes it on the UI thread.
 */
package app.deviceinfo;

import org.json.JSONObject;

public interface DataListener {
    void onData(JSONObject data);
}
