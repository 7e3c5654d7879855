/*
 * Puts the OkHttpClientManager directly into a LogDatabaseService's field; the manager isn't
 * checked for null, and a null service throws NullPointerException.
 */
package logs;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.logs.LogDatabaseService;

public final class LogDatabaseMembersInjector {
    public static void injectClientManager(LogDatabaseService instance, OkHttpClientManager okHttpClientManager) {
        instance.okHttpClientManager = okHttpClientManager;
    }
}
