/*
 * Reports the system HTTP user agent and, once one has been set, a WebView user agent, as a JSON
 * object.
 */
package app.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

class UserAgentProvider implements PropertiesProvider {

    private String webViewUserAgent;

    public void setWebViewUserAgent(final String webViewUserAgent) {
        this.webViewUserAgent = webViewUserAgent;
    }

    @Override
    public JSONObject getProperties() throws JSONException {
        final JSONObject userAgent = new JSONObject();
        // If the http.agent property is null, put removes the key, so systemUserAgent is absent.
        userAgent.put("systemUserAgent", System.getProperty("http.agent"));

        // The webview key stays out until setWebViewUserAgent supplies a non-null value.
        if (webViewUserAgent != null) {
            userAgent.put("webviewUserAgent", webViewUserAgent);
        }

        return userAgent;
    }
}
