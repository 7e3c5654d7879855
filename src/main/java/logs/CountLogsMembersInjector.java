/*
 * Writes the given OkHttpClientManager straight into a CountLogsService's okHttpClientManager
 * field, replacing any earlier value; a null instance throws.
 */
package logs;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.logs.CountLogsService;

public final class CountLogsMembersInjector {
    public static void injectClientManager(CountLogsService instance, OkHttpClientManager okHttpClientManager) {
        instance.okHttpClientManager = okHttpClientManager;
    }
}
