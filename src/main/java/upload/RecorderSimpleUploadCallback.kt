/*
 * Callback interface that hands a RecorderSimpleUploadService to its implementer.
 */
package upload

import com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadService

public interface RecorderSimpleUploadCallback {
    public fun onSimpleUpload(uploadService: RecorderSimpleUploadService)
}
