/*
 * Finds the browser user-agent string and reports it through a PropertyCallback. getUserAgent
 * first sends an empty partial result, then tries a direct lookup: a hidden WebSettings
 * constructor by reflection below API 17, or WebSettings.getDefaultUserAgent from 17 on. If that
 * yields nothing, a throwaway WebView is created on the UI thread to read the string, and that
 * path calls onSuccess even when the value is still null.
 */
package app.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

class UserAgentCollector {

    private static final String logTag = "r9.i0";

    private final Activity activity;

    UserAgentCollector(Activity activity) {
        this.activity = activity;
    }

    private void fetchUserAgentOnUiThread(final DeviceDataTask.PropertyCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stays null if creating the WebView or reading its settings throws.
                String ua = null;
                try {
                    WebView wv = new WebView(activity);
                    ua = wv.getSettings().getUserAgentString();
                    // The string has already been read, so the view is cleared, paused and
                    // destroyed, since it served only to get this value.
                    wv.clearHistory();
                    wv.clearCache(true);
                    wv.pauseTimers();
                    wv.destroy();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // This is only needed for API < 19 (Kitkat)
                        wv.freeMemory();
                    }
                } catch (Exception e) {
                    Log.d(logTag, "Problem creating/destroying Webview. " + e.toString());
                } finally {
                    if (ua != null) {
                        Log.d(logTag, "User-Agent obtained from Webview");
                    }
                    // Make callback whether we obtained user agent or not.
                    UserAgentProvider provider = new UserAgentProvider();
                    provider.setWebViewUserAgent(ua);
                    // Here onSuccess runs on the UI thread, while on the direct path it runs on
                    // the caller's thread.
                    callback.onSuccess(provider);
                }
            }
        });
    }

    void getUserAgent(DeviceDataTask.PropertyCallback callback) {
        String ua = null;
        Constructor<WebSettings> constructor = null;

        // First call a partial callback so we don't lose all data if a later step throws an exception
        UserAgentProvider provider = new UserAgentProvider();
        // Stores an empty "web" entry before any lookup, so an exception in a later step still
        // leaves one.
        callback.onPartial(provider);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // Get UA from WebSettings
                constructor = WebSettings.class
                        .getDeclaredConstructor(new Class[]{Context.class, WebView.class});
                constructor.setAccessible(true);
                // Any failure here leaves ua null, and the code falls through to the WebView path.
                WebSettings settings = constructor.newInstance(activity, null);
                ua = settings.getUserAgentString();
                Log.d(logTag, "User-Agent obtained from WebSettings via reflection.");
            } catch (Exception e) {
                Log.d(logTag, "Problem using reflection, fall back to WebView... " + e.toString());
            } finally {
                if (constructor != null) {
                    // Resetting in finally clears the access flag whether or not creating the
                    // instance succeeded.
                    constructor.setAccessible(false);
                }
            }
        } else {
            ua = WebSettings.getDefaultUserAgent(activity);
            Log.d(logTag, "User-Agent obtained from normal WebSettings call.");
        }

        // A non-null result is reported at once on the calling thread; otherwise the WebView
        // lookup runs later, and the callback arrives asynchronously.
        if (ua != null) {
            provider = new UserAgentProvider();
            provider.setWebViewUserAgent(ua);
            callback.onSuccess(provider);
        } else {
            fetchUserAgentOnUiThread(callback);
        }
    }
}
