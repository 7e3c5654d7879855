package com.garmevex.dictate.rules.domain.model.event

/**
 * Where a recording or task stands on its way to the server. value is stored in Realm and read back
 * with values()[value], so it equals the constant's position.
 */
enum class UploadStatus(val value: Int) {
    NOT_READY(0),
    READY_TO_UPLOAD(1),
    UPLOADING(2),
    UPLOAD_PENDENT(3),
    UPLOAD_ERROR(4),
    UPLOAD_NEEDS_COMPLETE(5),
    UPLOAD_NEEDS_COMPLETE_ERROR(6),
    UPLOAD_CREATE_ERROR(7),
    UPLOADED_NEEDS_NOTIFY(8),
    UPLOAD_NOTIFY_ATTEMPT(9),
    UPLOAD_NOT_NOTIFIED(10),
    UPLOADED(11),
    TRANSCODING(12),
    TRANSCODING_ERROR(13),
    MIX_ERROR(14),
    DRAFT(15)
}
