/*
 * Runs one round of device data collection for a DataCollector and stores each section under its
 * own key through putData. call first starts the GPU probe, which reports later through the UI
 * thread, then builds the synchronous sections, then requests the user agent. It then polls until
 * both asynchronous callbacks have set their done flags. Those two volatile flags are the only
 * state shared between the callbacks and the polling loop.
 */
package app.deviceinfo;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceDataTask implements Callable<Void> {

    private static final String logTag = "r9.m";
    /**
     * Volatile so that the polling thread sees the writes made by callbacks on the UI thread.
     */
    private volatile boolean gpuDone = false;
    private volatile boolean webDone = false;
    private Activity activity;
    private DataCollector collector;

    public DeviceDataTask(Activity activity, DataCollector collector) {
        this.activity = activity;
        this.collector = collector;
    }

    private JSONObject buildInfo() throws JSONException {
        // getDeclaredFields lists every field declared in Build, and each readable one becomes a
        // camel-cased key.
        Field[] fields = Build.class.getDeclaredFields();
        return fieldsToJson(fields, null);
    }

    private JSONObject buildVersionInfo() throws JSONException {
        final Field[] fields = Build.VERSION.class.getDeclaredFields();
        final Set<String> nameExceptions = new HashSet<>();
        nameExceptions.add("SDK"); // Use SDK_INT instead of the deprecated SDK
        return fieldsToJson(fields, nameExceptions);
    }

    private JSONObject fieldsToJson(Field[] fields, Set<String> nameExceptions) throws JSONException {

        JSONObject data = new JSONObject();

        for (Field field : fields) {
            String fieldName = field.getName();
            // Exclusions are checked against the raw field name, before camel-casing.
            if (nameExceptions != null && nameExceptions.contains(fieldName)) {
                continue;
            }
            try {
                fieldName = StringUtils.toCamelCase(field.getName());
                // get ignores its object argument for static fields, so their values are read from
                // the class itself.
                data.put(fieldName, StringUtils.toSafeString(field.get(fieldName)));
            } catch(IllegalAccessException e) {
                // Fields that can't be read are logged and left out of the result.
                Log.d(logTag, "*** Can't access: " + fieldName);
                continue;
            }
        }
        return data;
    }

    private void collectGpu(Activity activity) {
        final GpuProbe gpuProbe = new GpuProbe();
        gpuProbe.probeGpu(activity, new PropertyCallback() {

            @Override
            public void onSuccess(PropertiesProvider provider) {

                Log.d(logTag, "**** GPU success CALLBACK!!!");

                try {
                    // getProperties can throw, but finally still sets gpuDone, so a failed
                    // conversion doesn't stall call's wait loop. If the surface is never created,
                    // the flag stays false and only the collector's timeout ends the wait.
                    collector.putData("gpu", provider.getProperties());
                } catch (final JSONException e) {
                    Log.d(logTag, e.toString());
                } finally {
                    gpuDone = true;
                }
            }

            @Override
            public void onPartial(PropertiesProvider provider) {

            }
        });
    }

    private void collectWeb(UserAgentCollector userAgentCollector) {
        userAgentCollector.getUserAgent(new PropertyCallback() {
            @Override
            public void onSuccess(PropertiesProvider provider) {

                Log.d(logTag, "**** WEB success CALLBACK!!!");

                try {
                    // The success data overwrites any partial "web" entry, because both use the
                    // same key.
                    collector.putData("web", provider.getProperties());
                } catch (final JSONException e) {
                    Log.d(logTag, e.toString());
                } finally {
                    webDone = true;
                }
            }

            @Override
            public void onPartial(PropertiesProvider provider) {

                Log.d(logTag, "**** WEB partial CALLBACK!!!");

                // Stores interim data so that a failure later on still leaves a "web" entry;
                // webDone stays false until onSuccess.
                try {
                    collector.putData("web", provider.getProperties());
                } catch (final JSONException e) {
                    Log.d(logTag, e.toString());
                }
            }
        });
    }

    public Void call() throws JSONException, InterruptedException {

        final Activity finalActivity = ActivityResolver.resolveActivity(activity);

        // GPU info is collected asynchronously on the UI thread
        collectGpu(finalActivity);

        // User-Agent must be fetched on the UI thread. Called asynchronously
        UserAgentCollector uaCollector = new UserAgentCollector(finalActivity);

        // Each section is stored as soon as it is built. A JSONException from any builder ends
        // call early and leaves the later sections out; the collector then records it as an
        // ExecutionException error.
        collector.putData("build", buildInfo());
        collector.putData("buildVersion", buildVersionInfo());
        collector.putData("cpu", CpuInfo.getCpuInfo());
        collector.putData("memory", MemoryInfo.getMemoryInfo(finalActivity));
        collector.putData("display", DisplayInfo.getDisplayInfo(finalActivity));
        collector.putData("telephony", TelephonyInfo.getTelephonyInfo(finalActivity));
        collector.putData("storage", StorageInfo.getStorageInfo(finalActivity, collector));
        collector.putData("usb", UsbInfo.getUsbInfo());
        collector.putData("camera", CameraInfoCollector.getCameras(finalActivity));
        collector.putData("sensors", SensorInfo.getSensorInfo(finalActivity));
        collector.putData("customerProperties", CustomerPropertiesReader.getCustomerProperties());
        collector.putData("privilegeEscalation", PrivilegeEscalationInfo.getPrivilegeEscalationInfo());
        collector.putData("permissions", PermissionInfo.getPermissionInfo(finalActivity));
        collector.putData("deviceDates", DataSystemCache.getDataSystemCacheInfo());
        collector.putData("vibrator", VibratorInfo.getVibratorInfo(finalActivity));
        collector.putData("audio", SoundCardInfo.getSoundInfo());
        collector.putData("inputDevices", InputDeviceInfo.getInputDevices());
        // Started after every synchronous section has been stored.
        collectWeb(uaCollector);

        // Must return only after all the callbacks have executed.
        while(!gpuDone || !webDone) {

            StringBuilder sb = new StringBuilder();
            sb.append("Waiting for");
            if (!gpuDone) sb.append(" GPU");
            if (!webDone) sb.append(" WEB");
            sb.append(" data...");
            Log.d(logTag, sb.toString());

            Thread.sleep(100);
        }

        return null;
    }

    /**
     * DeviceDataTask receives asynchronous results through this interface: onSuccess marks a
     * source as done, and onPartial only stores interim data.
     */
    interface PropertyCallback {

        /**
         * This is the latest success callback received (returns data providers with the updated data)
         * @param propertiesProvider
         */
        void onSuccess(final PropertiesProvider propertiesProvider);

        /**
         * This is called everytime after getting partial data, so no need to worry as it won't
         * overwrite data in the main payload (it will just override the previous data from the
         * producer that generated the callback).
         * @param propertiesProvider
         */
        void onPartial(final PropertiesProvider propertiesProvider);
    }
}
