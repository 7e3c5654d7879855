/*
 * Sets a DeviceInfoService's okHttpClientManager field to the given manager, overwriting any
 * earlier one; passing a null service throws NullPointerException.
 */
package logs;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.logs.DeviceInfoService;

public final class DeviceInfoMembersInjector {
    public static void injectClientManager(DeviceInfoService instance, OkHttpClientManager okHttpClientManager) {
        instance.okHttpClientManager = okHttpClientManager;
    }
}
