/*
 * Tracks one backup zip's S3 upload. Each state change appends a WhisperLog tagged with the user
 * and item uuid, then flushes logs through the owning service's okHttpClientManager. When the
 * state reaches COMPLETED, the local zip is deleted. Errors are sent to LoggerDelegate and logged
 * the same way, and progress updates are ignored.
 */
package com.garmevex.dictate.service.backup

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import java.io.File
import java.util.Date

class UploadTransferListener(
    private val userId: Int,
    private val itemUuid: String,
    private val service: BackupTaskService,
    private val file: File
) : TransferListener {
    override fun onStateChanged(id: Int, state: TransferState) {
        appendWhisperLog(
            whisperLog = WhisperLog(
                userId,
                -1,
                itemUuid,
                Date(),
                "Transfer state: $state"
            )
        )
        service.okHttpClientManager.sendAllLogs()
        // Only COMPLETED deletes the zip. Failed or cancelled transfers leave the file on disk.
        if (state == TransferState.COMPLETED && file.exists()) {
            file.delete()
        }
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) = Unit

    override fun onError(id: Int, ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
        appendWhisperLog(
            whisperLog = WhisperLog(
                userId,
                -1,
                itemUuid,
                Date(),
                "Transfer error: ${ex.message ?: "Empty"}"
            )
        )
        service.okHttpClientManager.sendAllLogs()
    }
}
