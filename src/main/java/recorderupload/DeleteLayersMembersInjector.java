/*
 * Gives a DeleteLayersService its OkHttpClientManager by assigning the field directly rather than
 * through a setter, with no null check.
 */
package recorderupload;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService;

public final class DeleteLayersMembersInjector {
    public static void injectClientManager(DeleteLayersService instance, OkHttpClientManager okHttpClientManager) {
        instance.okHttpClientManager = okHttpClientManager;
    }
}
