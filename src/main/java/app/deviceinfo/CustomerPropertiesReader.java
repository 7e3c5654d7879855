/*
 * Looks for a customer.prop file in a fixed, ordered list of system paths and reports the content
 * and path of the first one that has any text. A missing or unreadable file reads as empty, so the
 * loop moves on; if no path has content, the returned object is empty.
 */
package app.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

class CustomerPropertiesReader {

    private static final String[] customerPropertyPaths = new String[]{
            "/system/xhl/customer.prop",
            "/system/media/customer.prop"
    };

    public static JSONObject getCustomerProperties() throws JSONException {
        JSONObject customerPropertiesObject = new JSONObject();
        for (String path : customerPropertyPaths) {
            String props = FileUtils.readFileAsText(path);
            if (!props.isEmpty()) {
                customerPropertiesObject.put("content", props);
                customerPropertiesObject.put("path", path);
                break;
            }
        }
        return customerPropertiesObject;
    }
}
