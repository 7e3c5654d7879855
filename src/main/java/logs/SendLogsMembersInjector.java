/*
 * Stores the given OkHttpClientManager in a SendLogsService's okHttpClientManager field, replacing
 * any earlier value; a null service throws NullPointerException.
 */
package logs;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.logs.SendLogsService;

public final class SendLogsMembersInjector {
    public static void injectClientManager(SendLogsService instance, OkHttpClientManager okHttpClientManager) {
        instance.okHttpClientManager = okHttpClientManager;
    }
}
