/*
 * Writes a SimpleUploadInteractor into RecorderSimpleUploadService's simpleUploadInteractor field,
 * so service code reading that field sees the value only after this call.
 */
package recorderupload;

import com.garmevex.dictate.rules.domain.interactor.uploader.SimpleUploadInteractor;
import com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadService;

public final class RecorderSimpleUploadServiceMembersInjector {
    public static void injectSimpleUploadInteractor(RecorderSimpleUploadService instance, SimpleUploadInteractor simpleUploadInteractor) {
        instance.simpleUploadInteractor = simpleUploadInteractor;
    }
}
