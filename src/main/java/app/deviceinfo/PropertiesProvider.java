/*
 * Contract for sources that report their properties as one JSON object, such as UserAgentProvider.
 */
package app.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

interface PropertiesProvider {

	JSONObject getProperties() throws JSONException;

}
