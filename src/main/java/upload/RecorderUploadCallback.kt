/*
 * Callback interface that receives a RecorderUploadService, which may be null.
 */
package upload

import com.garmevex.dictate.service.recorderUpload.RecorderUploadService

public interface RecorderUploadCallback {
    public fun onUpload(uploadService: RecorderUploadService?)
}
