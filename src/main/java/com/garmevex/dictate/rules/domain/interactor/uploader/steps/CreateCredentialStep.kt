/*
 * Creates or reuses a server-side task for a recorded file and obtains upload credentials for it.
 * It first checks the stored credential's expiration; if that is still ahead and the queue already
 * has a file name, it reports reuse and calls result(false) without contacting the server,
 * otherwise it fetches a user token. It then works out the audio duration and calls
 * createTaskOnServer with three callbacks. On success the new credential, task id and file name
 * are written to Realm in one transaction before result(true). On failure it marks
 * UPLOAD_CREATE_ERROR, and a 401 invalidates all users.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import android.media.MediaMetadataRetriever
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyCreateCredentialAttempt
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTokenCreated
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTokenReused
import com.garmevex.dictate.rules.domain.mixer.opusDuration
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.addOrUpdateCredential
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.notifyErrorUpload
import com.garmevex.dictate.rules.domain.repository.replaceStubTask
import com.garmevex.dictate.rules.domain.repository.updateTaskQueue
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.request.createTaskOnServer
import io.realm.Realm
import okhttp3.OkHttpClient
import org.threeten.bp.Instant
import java.io.File
import java.util.Calendar
import java.util.TimeZone

/**
 * Creates the task on the server to get the upload credentials.
 */
internal fun RecorderUploadInteractorImpl.createTaskGetCredentials(
    okHttpClient: OkHttpClient,
    uuid: String,
    fileLength: Long,
    file: File,
    inMemoryTaskQueue: TaskQueue,
    result: (asyncTaskCreated: Boolean) -> Unit
) {
    var token = ""
    var tokenIsValid = false
    try {
        val credential = loadCredential()
        // Holds the current instant; a Date is epoch-based, so the UTC zone set here does not
        // affect the comparison below.
        var dateOfExpiration = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone("UTC")
            timeInMillis = Instant.now().toEpochMilli()
        }.time

        // True only when a credential exists with a non-null expiration later than now; a missing
        // credential or expiration gives false.
        tokenIsValid =
            credential?.expiration?.takeIf { dateOfExpiration.before(it) } != null

        // Both conditions are required; with an unexpired credential but an empty file name a
        // token is still fetched and a task created.
        if (tokenIsValid && inMemoryTaskQueue.fileName.isNotEmpty()) {
            notifyTokenReused(inMemoryTaskQueue)
            result.invoke(false)
            return
        } else {
            // An empty token counts as failure: both errors are reported and no server call is
            // made.
            token = checkUserIsValidGetToken(inMemoryTaskQueue)
            if (token.isEmpty()) {
                notifyErrorUpload(uuid)
                notifyTaskCreateError(uuid)
                return
            }
        }
    } catch (e: Exception) {
        notifyException(e)
        notifyErrorUpload(uuid)
        notifyTaskCreateError(uuid)
        return
    }

    try {
        // -1 is sent when the queue has no group or document type.
        val categoryId = inMemoryTaskQueue.group?.id ?: -1
        val documentTypeId = inMemoryTaskQueue.documentType?.id ?: -1

        val extension = file.extension
        // Opus files skip MediaMetadataRetriever and are measured with opusDuration instead.
        val recorderPCMFormat = extension == "opus"

        // -1 stays for opus files, and the metadata path yields 0 when no duration key exists;
        // both reach the fallback below.
        var durationTaskFile = -1L
        try {
            if (!recorderPCMFormat) {
                val media = MediaMetadataRetriever()
                try {
                    media.setDataSource(file.absolutePath)
                    durationTaskFile = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()?:0
                } finally {
                    // Released in finally so the retriever is freed even when setDataSource
                    // throws.
                    media.release()
                }
            }
        } catch (e: Exception) {
            // A metadata failure is only logged; the size-based estimate below supplies the
            // duration.
            LoggerDelegate.emitter?.invoke(e)
        }

        if (durationTaskFile <= 0) {
            durationTaskFile = if (recorderPCMFormat) {
                (1000 * opusDuration(file)).toLong()
            } else {
                // A stored sample rate of 0 is treated as unset and replaced by 48000.
                val sampleRateApplied = if (inMemoryTaskQueue.audioSampleRate == 0) {
                    48000
                } else inMemoryTaskQueue.audioSampleRate

                val channels = 1 // os dados estão mono.
                val bitsPerSample = 16 // ou o valor que corresponda ao caso de uso.
                // Drops a fixed 44-byte header. At 48000 Hz, 16-bit mono, each second is 96000
                // bytes, so a 960044-byte file gives 10000 milliseconds.
                val byteLength = fileLength - 44L
                (byteLength * 1000L / (sampleRateApplied * bitsPerSample * channels / 8)).toLong()
            }
        }

        // When oldTaskId is set, -1 is sent in place of the queue's server id.
        val taskIdAtServer = when {
            oldTaskId != -1 -> {
                -1
            }
            else -> inMemoryTaskQueue.idAtServer
        }

        createTaskOnServer(
            okHttpClient,
            okHttpClientManager!!.baseUrl,
            token,
            taskIdAtServer,
            inMemoryTaskQueue.priority,
            categoryId,
            documentTypeId,
            inMemoryTaskQueue.subject,
            uuid,
            extension,
            durationTaskFile,
            fileLength,
            tokenIsValid,
            { newCredential, fileName, newTaskId, reusingToken ->

                if (inMemoryTaskQueue.idAtServer <= -1) {
                    // Only a task with no server id yet (-1 or lower) adopts newTaskId, and its
                    // attachments are repointed to the same id.
                    inMemoryTaskQueue.idAtServer = newTaskId
                    inMemoryTaskQueue.taskAttachments.forEach { taskAttachment ->
                        taskAttachment.taskId = newTaskId
                    }
                }

                inMemoryTaskQueue.uploadStatus = UploadStatus.UPLOADING.value

                // An existing file name is kept; the server's name only fills an empty one.
                if (inMemoryTaskQueue.fileName.isEmpty()) {
                    inMemoryTaskQueue.fileName = fileName
                }

                // A fresh default Realm is opened per callback and closed in finally, and the
                // trace is stopped even if the transaction throws.
                val realm = Realm.getDefaultInstance()
                // Transaction timed with a Firebase Performance trace.
                val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                trace.start()
                try {
                    realm.executeTransaction(object : Realm.Transaction {
                        override fun execute(transactionRealm: Realm) {
                            // The credential, queue update and stub replacement commit or roll
                            // back together inside this one transaction.
                            notifyTokenCreated(realm, reusingToken, inMemoryTaskQueue)
                            newCredential?.let { addOrUpdateCredential(realm, it) }
                            updateTaskQueue(realm, newTaskId, uuid, fileName)
                            // The stub task is replaced only when the server issued a new token
                            // rather than reusing one.
                            if (!reusingToken) {
                                replaceStubTask(realm, newTaskId, uuid)
                            }
                        }
                    })
                } finally {
                    trace.stop()
                    realm.close()
                }
                result.invoke(true)
            },
            { errorModel ->
                val realm = Realm.getDefaultInstance()
                try {
                    realm.beginTransaction()
                    // The in-memory status and the stored status are both set to
                    // UPLOAD_CREATE_ERROR before the error is reported.
                    inMemoryTaskQueue.uploadStatus = UploadStatus.UPLOAD_CREATE_ERROR.value
                    updateUploadStatus(realm, uuid, UploadStatus.UPLOAD_CREATE_ERROR.value)
                    realm.commitTransaction()
                } finally {
                    realm.close()
                }

                // A 401 invalidates every user and reports an invalid token; other codes go to
                // notifyCredentialError; both paths then call clear().
                if (errorModel.code == 401) {
                    invalidateAllUsers()
                    notifyInvalidToken(uuid)
                } else {
                    notifyCredentialError(uuid, errorModel)
                }
                clear()
            },
            { logMessage ->
                notifyCreateCredentialAttempt(inMemoryTaskQueue, logMessage)
            }
        )
    } catch (mainTryCatch: Exception) {
        // If reporting throws, the inner catch attempts the same three notifications again.
        try {
            notifyException(mainTryCatch)
            notifyTaskCreateError(uuid)
            notifyErrorUpload(uuid)
        } catch (ignored: Exception) {
            notifyException(ignored)
            notifyErrorUpload(uuid)
            notifyTaskCreateError(uuid)
        }
    }
}
