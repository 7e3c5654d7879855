/*
 * Reads four USB gadget descriptor values from sysfs into a JSON object keyed by file name.
 */
package app.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

class UsbInfo {

    private static final String[] USB_KEYS = {"iManufacturer", "iProduct", "idProduct", "idVendor"};

    public static JSONObject getUsbInfo() throws JSONException {
        final JSONObject result = new JSONObject();

        for (final String usbKey : USB_KEYS) {
            try {
                final String data = FileUtils.readFirstLine("/sys/devices/virtual/android_usb/android0/" + usbKey);
                // A null first line leaves that key out of the result.
                if (data != null) {
                    result.put(usbKey, data.trim());
                }
            } catch (final Exception ex) {
                // Every failure writes to the same ERROR key, so only the last failing key's
                // message remains.
                result.put("ERROR", "Can't read data for " + usbKey + " - " + ex.getMessage());
            }
        }

        return result;
    }

}
