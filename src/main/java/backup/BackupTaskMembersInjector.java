/*
 * Writes the HTTP client manager straight into a BackupTaskService's okHttpClientManager field,
 * without checking it.
 */
package backup;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.backup.BackupTaskService;

public final class BackupTaskMembersInjector {
    public static void injectClientManager(BackupTaskService instance, OkHttpClientManager okHttpClientManager) {
        instance.okHttpClientManager = okHttpClientManager;
    }
}
