/*
 * Gathers device data into one shared JSON object and delivers it to the registered listeners.
 * Callers construct it with an activity and key, add listeners, then call collect. collect starts
 * a background thread that runs a DeviceDataTask with a 10-second limit; the task and its
 * callbacks write through putData and addError, which both lock on data. When the task finishes,
 * fails or times out, notifyListeners wraps data with an info block from buildPayload and posts
 * the result to each listener on the UI thread.
 */
package app.deviceinfo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCollector {

    private static final String logTag = "r9.l";

    private final Activity activity;
    private final List<DataListener> listeners = new ArrayList<DataListener>();
    /**
     * The static block fixes the zone to UTC, so formatted dates always end in +0000 and carry
     * minute precision.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Stays empty when the key given to the constructor fails the pattern in setDataCollectorKey.
     */
    private String dataCollectorKey = "";
    private JSONObject data = new JSONObject();
    /**
     * Set at construction, so both timings are measured from when the collector was created, not
     * from the call to collect.
     */
    private long startTime = System.nanoTime();
    /**
     * Milliseconds from construction until collect has started the worker thread; it stays 0 if
     * collect never runs.
     */
    private long blockingTime;

    public DataCollector(final Activity activity, final String dataCollectorKey) {
        this.activity = activity;
        setDataCollectorKey(dataCollectorKey);
    }

    private void notifyListeners() {
        final JSONObject data = buildPayload();
        // Every listener receives the same payload object, each through its own task posted to the
        // UI thread.
        final Activity finalActivity = ActivityResolver.resolveActivity(activity);
        for (final DataListener dataListener : listeners) {
            finalActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataListener.onData(data);
                }
            });
        }
    }

    private String getAppName() {
        final ApplicationInfo ai = activity.getApplicationInfo();
        final PackageManager pm = activity.getPackageManager();
        return ai.loadLabel(pm).toString();
    }

    private String getAppPackageName() {
        return activity.getPackageName();
    }

    /**
     * For example, a start of 1,000,000,000 ns and an end of 3,500,700,000 ns give 2500 ms,
     * because toMillis truncates.
     */
    private long elapsedMillis(final long endNanoTime) {
        return TimeUnit.NANOSECONDS.toMillis(endNanoTime - startTime);
    }

    private String describeError(final Throwable tr) {
        final int MAX_SCAN_DEPTH = 50;
        Throwable t = tr;
        // Scan up to the root cause (bounded)
        for (int i = 0; t.getCause() != null && i < MAX_SCAN_DEPTH; t = t.getCause(), i++);

        final StringBuilder sb = new StringBuilder();
        sb.append(t.toString()).append(" - ");
        // Scan and find the stack trace element in our applications package name
        final String pkg = getClass().getPackage().getName();
        for (StackTraceElement element : t.getStackTrace()) {
            final String className = element.getClassName();
            if (className.startsWith(pkg)) {
                sb.append(className.substring(pkg.length() + 1)).append(".");
                sb.append(element.getMethodName());
                sb.append("(").append(element.getLineNumber()).append(")");
                break;
            }
        }
        return sb.toString();
    }

    private JSONObject buildPayload() {

        JSONObject payload = new JSONObject();

        // Holding the lock keeps putData and addError from changing data while it is placed into
        // the payload.
        synchronized(data) {
            try {
                JSONObject info = new JSONObject();
                info.put("version", "0.6");

                info.put("date", dateFormat.format(new Date()));

                info.put("source", getAppName());

                info.put("dataCollectorKey", dataCollectorKey);

                info.put("applicationId", getAppPackageName());

                payload.put("data", data);

                // The total is measured when the payload is built, that is, after the task has
                // ended or timed out.
                info.put("dataCollectionTotalTime", elapsedMillis(System.nanoTime()));

                info.put("dataCollectionBlockingTime", blockingTime);

                payload.put("info", info);
            } catch (JSONException exception) {
                Log.d(logTag, exception.toString());
            }
        }
        return payload;
    }

    protected void addError(String error) {
        Log.d(logTag, error);
        synchronized(data) {
            try {
                JSONArray errors;
                // All errors gather in one array under "errors" in data; each call appends to it,
                // and duplicates are kept.
                if (data.has("errors")) {
                    errors = data.getJSONArray("errors");
                } else {
                    errors = new JSONArray();
                }
                errors.put(error);
                data.put("errors", errors);
            } catch (JSONException exception) {
                Log.d(logTag, exception.toString());
            }
        }
    }

    protected void putData(String key, Object value) {
        try {
            synchronized (data) {
                data.put(key, value);
            }
        } catch (JSONException exception) {
            // A rejected put, such as a NaN value, is recorded as an error instead of being thrown
            // to the task.
            addError(exception.toString());
        }
    }

    public void collect() {
        // Without listeners nothing runs and nothing is delivered, so listeners must be added
        // before collect is called.
        if (listeners.isEmpty()) {
            Log.e(logTag, "Not collecting data as no callbacks registered.");
            return;
        }

        try {
            final DataCollector collector = this;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The wait happens on this extra thread, so collect returns right after start,
                    // and only that part counts as blocking time.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Future<Void> future = executor.submit(new DeviceDataTask(activity, collector));
                    try {
                        // Set a timeout of 10 seconds
                        future.get(10, TimeUnit.SECONDS);
                    } catch(final TimeoutException | InterruptedException | ExecutionException e) {
                        // cancel(true) interrupts the task thread, which ends DeviceDataTask's
                        // sleep loop with an InterruptedException.
                        future.cancel(true);
                        reportError(e);
                    } finally {
                        executor.shutdownNow();
                        // Because this sits in finally, listeners get a payload on success,
                        // timeout, interruption or task failure; by then reportError has already
                        // added any error.
                        notifyListeners();
                    }
                }
            });
            t.start();
        } catch(Exception e) {
            Log.d(logTag, e.toString());
        }
        // Measured after the thread starts, so blockingTime covers the time from construction to
        // this point.
        blockingTime = elapsedMillis(System.nanoTime());
    }

    protected void reportError(final Throwable tr) {
        addError(describeError(tr));
    }

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }
    public void setDataCollectorKey(String key) {
        // Allows only lowercase letters, digits and hyphens, at least one character. For example,
        // "shop-01" is accepted, while "Shop_01" or an empty key is rejected and the previous key
        // is kept.
        String pattern = "^[a-z0-9-]+$";
        if (!Pattern.matches(pattern, key)) {
            Log.w(logTag, "Invalid data collector key provided.");
            return;
        }
        this.dataCollectorKey = key;
    }
}
