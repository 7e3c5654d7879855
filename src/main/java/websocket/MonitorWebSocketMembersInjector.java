/*
 * Assigns the given OkHttpClientManager to the service's okHttpClientManager field. The service
 * keeps that exact instance, null included, until it is assigned again.
 */
package websocket;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.websocket.MonitorWebSocketService;

public final class MonitorWebSocketMembersInjector {
    public static void injectClientManager(MonitorWebSocketService instance, OkHttpClientManager okHttpClientManager) {
        instance.okHttpClientManager = okHttpClientManager;
    }
}
