/*
 * Uploads the master recording of a queued task. run reads the user's token and a detached copy of
 * the task queue from Realm, picks the master audio file and works out its duration. It then asks
 * the server to create a new task, uploads the file to S3 with the returned temporary credentials,
 * and requests that the old task be reset to the new one. The properties must be set before
 * execute hands the object to the interactor runner. No result reaches the caller: failures are
 * only logged or end run early.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

import android.media.MediaMetadataRetriever
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.PutObjectRequest
import com.garmevex.dictate.rules.domain.mixer.opusDuration
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.createTaskOnServer
import com.garmevex.dictate.rules.domain.request.resetTaskIfNeededRequest
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.nameOfMasterFileOgg
import com.garmevex.dictate.rules.helper.nameOfMasterFileOpus
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import java.io.File
import com.garmevex.dictate.rules.domain.request.useS3Endpoint

class SimpleUploadInteractorImpl(
    val interactorExecutor: InteractorRunner,
    val mainThread: TaskPoster,
    val okHttpClientManager: OkHttpClientManager
) : Interactor, SimpleUploadInteractor {
    override var masterFileDir = ""
    override var uuid = ""
    /**
     * -1 means no old task id was supplied, in which case run takes it from the queue's
     * idAtServer.
     */
    override var oldTaskId = -1

    override fun execute() {
        interactorExecutor.run(false, this)
    }

    override fun run() {

        // The queue is copied out of Realm because managed objects cannot be used after
        // realm1.close(), and the work below continues long after that.
        val realm1 = Realm.getDefaultInstance()
        val user: User? = loadValidUser(realm1)
        val token = user?.token ?: ""
        var taskQueue:TaskQueue? = null
        val queueInRealm =  getTaskQueue(realm1, uuid)
        if (queueInRealm != null) {
            taskQueue = realm1.copyFromRealm(queueInRealm)
        }
        realm1.close()

        // With a blank token, or with no stored queue for uuid, run does nothing.
        if (!token.isBlank()) {
            taskQueue?.run {
                if (oldTaskId == -1) oldTaskId = this.idAtServer
                val groupId = this.group?.id ?: -1
                val documentTypeId = this.documentType?.id ?: -1

                var durationInMiliseconds = -1L
                // The master file is named after the interactor's uuid, not the queue's
                val masterFileOpus = File(masterFileDir, nameOfMasterFileOpus(this@SimpleUploadInteractorImpl.uuid))
                val masterFileOgg = File(masterFileDir, nameOfMasterFileOgg(this@SimpleUploadInteractorImpl.uuid))
                val masterFileWav = File(masterFileDir, nameOfMasterFile(this@SimpleUploadInteractorImpl.uuid))
                // Files are preferred in the order opus, ogg, wav. If none exists, run returns
                // before any request is made.
                val ready = masterFileOpus.exists() || masterFileOgg.exists() || masterFileWav.exists()
                val masterFile = if(masterFileOpus.exists())masterFileOpus else {
                    if (masterFileOgg.exists())masterFileOgg else masterFileWav
                }
                if (!ready) return
                val sampleSize = masterFile.length()

                val isOpus = "opus" == masterFile.extension
                // Duration first comes from the platform metadata reader. An exception leaves it
                // at -1 and missing metadata gives 0, and both cases fall through to the estimate
                // below.
                try {
                    val sourcePath: String? = masterFile.absolutePath
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(sourcePath)
                        val durationStr =
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        durationInMiliseconds = durationStr?.toLong() ?: 0L
                    } finally {
                        retriever.release()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // Only a duration of 0 or less triggers the estimate. The result is clamped to 0,
                // so a file under 44 bytes cannot produce a negative duration.
                if (durationInMiliseconds <= 0) {
                    durationInMiliseconds = when {
                        isOpus -> {
                            val duration = opusDuration(masterFile)
                            (duration * 1000).toLong()
                        }
                        else -> {
                            // Non-opus files (ogg or wav) are estimated as 16-bit mono data at
                            // audioSampleRate, or at 48000 Hz when that is 0. Example: 48000 Hz
                            // gives 96000 bytes per second, so a 960044-byte file yields (960044 -
                            // 44) * 1000 / 96000 = 10000 ms.
                            val sampleRate = audioSampleRate.run { if (this == 0) 48000 else this } // 48 kHz sample rate
                            val bits = 16 // 16-bit samples
                            val channels = 1
                            val bitrate = sampleRate * bits * channels / 8
                            (sampleSize - 44) * 1000 / bitrate
                        }
                    }.coerceAtLeast(0L)
                }

                val fileExtension = masterFile.extension
                createTaskOnServer(
                    okHttpClientManager.instance,
                    okHttpClientManager.baseUrl,
                    token,
                    -1, // a new task, which the old one is reset to below
                    priority,
                    groupId,
                    documentTypeId,
                    subject,
                    uuid,
                    fileExtension,
                    durationInMiliseconds,
                    sampleSize,
                    false,
                    { credential, file, newTaskId, _ ->
                        if (credential == null) throw IllegalStateException("Credential is null")
                        // The lambda receives the temporary credentials, an object name and the
                        // new task id. The credentials build a client fixed to EU_WEST_1 and to
                        // the configured S3 endpoint.
                        credential.run {
                            val clientConfiguration = ClientConfiguration()
                            clientConfiguration.connectionTimeout = 600000
                            clientConfiguration.socketTimeout = 600000
                            val s3Client = AmazonS3Client(BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken), clientConfiguration)
                            s3Client.setRegion(Region.getRegion(Regions.EU_WEST_1))
                            s3Client.useS3Endpoint(okHttpClientManager.s3Endpoint)
                            // The object key is the given name plus the local extension, so a name
                            // abc with an opus file gives abc.opus.
                            val putObjectRequest = PutObjectRequest(bucketName, "$file.$fileExtension", masterFile)
                            // Upload errors are logged and skip the reset request below, so the old
                            // task is not moved to a task without a file.
                            try {
                                val mgr = TransferManager(s3Client)
                                try {
                                    val upload = mgr.upload(putObjectRequest)
                                    // waitForUploadResult blocks this worker thread until the
                                    // transfer finishes or fails, so the reset request runs only
                                    // after a completed upload.
                                    upload.waitForUploadResult()
                                } finally {
                                    // shutdownNow runs whether or not the upload throws, so the
                                    // transfer manager is never left open.
                                    mgr.shutdownNow()
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                return@run
                            }
                            // Sends the new task id and oldTaskId. Its three callbacks are empty,
                            // so the outcome of this request is not reported anywhere.
                            resetTaskIfNeededRequest(
                                okHttpClientManager.instance,
                                okHttpClientManager.baseUrl,
                                newTaskId, oldTaskId, token, {}, {}, {}
                            )
                        }
                    },
                    {},
                    {}
                )
            }
        }
    }
}
