/*
 * Writes the given OkHttpClientManager straight into a LogFilesService's field, replacing any
 * earlier one; a null instance throws.
 */
package logs;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.logs.LogFilesService;

public final class AppFeature {
    public static void injectClientManager(LogFilesService instance, OkHttpClientManager okHttpClientManager) {
        instance.okHttpClientManager = okHttpClientManager;
    }
}
