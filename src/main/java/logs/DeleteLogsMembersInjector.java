/*
 * Assigns the OkHttpClientManager directly to a DeleteLogsService's okHttpClientManager field,
 * with no null check on the manager; a null instance throws.
 */
package logs;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.logs.DeleteLogsService;

public final class DeleteLogsMembersInjector {
    public static void injectClientManager(DeleteLogsService instance, OkHttpClientManager okHttpClientManager) {
        instance.okHttpClientManager = okHttpClientManager;
    }
}
