/*
 * Uploads one recorded dictation, identified by uuid, from masterFileDir to S3, and drives the
 * server-side steps that follow, resuming from the upload status stored for it. run() loads and
 * caches the user and copies the task queue entry out of Realm. It first sends tasks that are
 * transcoding, awaiting multipart completion or awaiting server notification to those steps.
 * Otherwise it picks the master file, sets up the byte counters, fetches credentials, builds an S3
 * client and uploads in one part or several, while the step functions report back through the
 * internal notify* methods, which post each event to the callback on the main thread. Counters and
 * the cached user persist across runs of one instance until clear() or a uuid change resets them,
 * and execute() registers the callback before it queues run().
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

import com.amazonaws.services.s3.AmazonS3Client
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyCredentialResult
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyFileFound
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyFileNotFound
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyS3ClientBuild
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTaskQueueLoaded
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTaskUploading
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTranscodingCheck
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTypeUpload
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyUploadCompleted
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyVerifyCredential
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.addNoteIfNeeded
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.checkTranscodedTasks
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.createTaskGetCredentials
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.buildMultiPartUploadIfNeeded
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.buildS3Client
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.buildSinglePartUpload
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.shutdownS3Client
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.tryCompleteMultiPartUpload
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.uploadPartRecursive
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.notifyErrorUpload
import com.garmevex.dictate.rules.domain.repository.resetRetryCount
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.helper.NetworkHelper
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.nameOfMasterFileOgg
import com.garmevex.dictate.rules.helper.nameOfMasterFileOpus
import io.realm.Realm
import okhttp3.OkHttpClient
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import java.io.File

class RecorderUploadInteractorImpl(
   interactorExecutor: InteractorRunner,
   mainThread: TaskPoster,
   okHttpClientManager: OkHttpClientManager,
   val networkHelper: NetworkHelper
) : InteractorImpl<RecorderUploadInteractor.Callback>(
   interactorExecutor,
   mainThread,
   okHttpClientManager
), Interactor, RecorderUploadInteractor {

   /**
    * -1 means no user is loaded yet; run() loads one only in that state, so every later run reuses
    * the same user and token until the uuid changes.
    */
   private var userId = -1
   private var userToken = ""
   /**
    * Not assigned in this file; clear() drops the reference so the next upload starts without it.
    */
   internal var s3Client: AmazonS3Client? = null

   private var _uuid = ""

   // Changing the uuid forces the user to be reloaded on the next run
   override var uuid: String
      get() = _uuid
      set(value) {
         if (_uuid != value) {
            userId = -1
            _uuid = value
         }
      }

   override var masterFileDir = ""

   override var oldTaskId: Int = -1

   /**
    * Percentage from 0 to 100 of bytes already sent, computed by run() when it initialises the
    * counters.
    */
   var uploadProgress = 0

   /**
    * Bytes still to send; 0 tells run() to recompute all counters from the file length and the
    * stored partsSent, so clear() setting it to 0 restarts the accounting.
    */
   var bytesCountToSend = 0L

   private var totalBytesSent = 0L

   var bytesSentInPart = 0L

   var totalBytesSentProgress = 0L

   /**
    * 5,242,880 bytes is 5 × 1024 × 1024; clear() restores it. run() multiplies partsSent by it to
    * estimate the bytes already uploaded.
    */
   var partSize = 5242880L

   var fileLength = 0L

   var fileExtension = ""

   /**
    * Returns true when the task was handed to a completion or transcoding step, telling run() to
    * stop before starting a fresh upload. completeMultiPart takes priority over the stored status.
    * In run() the two TRANSCODING statuses never reach here, because checkTranscoding has already
    * returned for them.
    */
   private fun checkIntermediateState(
      okHttpClient: OkHttpClient,
      uuid: String,
      taskQueue: TaskQueue,
      masterFile: File,
      completeMultiPart: Boolean,
   ): Boolean {
      if (completeMultiPart) {
         runUploadNeedsComplete(
            taskQueue,
            okHttpClient,
            uuid,
            masterFile
         )
         return true
      } else {
         val uploadStatus = taskQueue.uploadStatus
         if (uploadStatus == UploadStatus.UPLOAD_NEEDS_COMPLETE.value
            ||
            uploadStatus == UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value
         ) {
            runUploadNeedsComplete(
               taskQueue,
               okHttpClient,
               uuid,
               masterFile
            )
            return true
         } else {
            // uploadStatus was in a stage for notify server after upload
            if (uploadStatus == UploadStatus.UPLOADED_NEEDS_NOTIFY.value
               ||
               uploadStatus == UploadStatus.UPLOAD_NOT_NOTIFIED.value
               ||
               uploadStatus == UploadStatus.UPLOAD_NOTIFY_ATTEMPT.value
               ||
               uploadStatus == UploadStatus.TRANSCODING.value
               ||
               uploadStatus == UploadStatus.TRANSCODING_ERROR.value
            ) {
               notifyTranscodingCheck(userId, taskQueue.idAtServer)
               checkTranscodedTasks(okHttpClient, taskQueue)
               return true
            }
         }
      }
      return false
   }

   /**
    * Finishes an interrupted multipart upload: it fetches credentials again, builds an S3 client
    * and, when that succeeds, asks tryCompleteMultiPartUpload to finish. Its follow-up block calls
    * run() again directly on the current thread rather than through interactorExecutor. If no
    * client could be built, nothing further happens.
    */
   private fun runUploadNeedsComplete(
      taskQueue: TaskQueue,
      okHttpClient: OkHttpClient,
      taskUuid: String,
      masterFile: File
   ) {
      // The stored status int is used as an index into UploadStatus.values(), so an out-of-range
      // value throws here, and run()'s catch reports it through notifyException.
      notifyUploadCompleted(
         userId,
         taskQueue.idAtServer,
         fileLength,
         taskQueue.partsSent,
         UploadStatus.values()[taskQueue.uploadStatus]
      )
      createTaskGetCredentials(
         okHttpClient,
         taskUuid,
         fileLength,
         masterFile,
         taskQueue,
      ) { ok ->
         val client = buildS3Client(
            userId,
            ok,
            taskQueue,
         )
         if (client != null) {
            tryCompleteMultiPartUpload(
               okHttpClient,
               client,
               taskQueue
            ) {
               this.run()
            }
         }
      }
   }

   /**
    * Handles a task whose audio is already on the server: it checks transcoding, adds a note if
    * needed and requests attachment upload, all without touching the local file. Every other
    * status returns false, so run() continues.
    */
   private fun checkTranscoding(
      okHttpClient: OkHttpClient,
      taskQueue: TaskQueue
   ): Boolean {
      return if (taskQueue.uploadStatus == UploadStatus.TRANSCODING.value
         ||
         taskQueue.uploadStatus == UploadStatus.TRANSCODING_ERROR.value
         ) {
         notifyTranscodingCheck(userId, taskQueue.idAtServer)
         checkTranscodedTasks(okHttpClient, taskQueue)
         addNoteIfNeeded(okHttpClient, taskQueue)
         checkTaskAttachmentsToUpload(taskQueue)
         true
      } else {
         false
      }
   }

   /**
    * Posts notifyUploadTaskAttachments only when the task has at least one attachment; an empty
    * list produces no callback.
    */
   fun checkTaskAttachmentsToUpload(taskQueue: TaskQueue) {
      if (taskQueue.taskAttachments.isNotEmpty()) {
         notifyUploadTaskAttachments(taskQueue.idAtServer)
      }
   }

   /**
    * Resets per-file state so the next run counts from zero. _uuid is written directly, bypassing
    * the uuid setter, so userId and userToken stay cached. uploadProgress and totalBytesSent are
    * left as they are, but run() recomputes them whenever bytesCountToSend is 0.
    */
   override fun clear() {
      s3Client = null
      _uuid = ""
      masterFileDir = ""
      partSize = 5242880L
      fileLength = 0L
      fileExtension = ""
      bytesCountToSend = 0L
      totalBytesSentProgress = 0L
   }

   /**
    * Each notify* wrapper posts to the main thread and does nothing when no callback is set. The
    * credential, invalid-token and task-create error variants call shutdownS3Client before
    * posting.
    */
   internal fun notifyAttempt(uuid: String) {
      mainThread.post {
         callback?.notifyAttempt(uuid)
      }
   }

   internal fun notifyCredentialError(uuid: String, errorMessage: ErrorMessage) {
      shutdownS3Client()
      mainThread.post {
         callback?.notifyCredentialError(uuid, errorMessage)
      }
   }

   internal fun notifyException(e: Exception) {
      mainThread.post {
         callback?.notifyException(e)
      }
   }

   internal fun notifyInternetConnection(connected: Boolean) {
      mainThread.post {
         callback?.notifyInternetConnection(connected)
      }
   }

   internal fun notifyInvalidToken(uuid: String) {
      shutdownS3Client()
      mainThread.post {
         callback?.notifyInvalidToken(uuid)
      }
   }

   internal fun notifyTaskCreateError(uuid: String, errorMessage: ErrorMessage = ErrorMessage(0, 0, "")) {
      shutdownS3Client()
      mainThread.post {
         callback?.notifyTaskCreateError(uuid, errorMessage)
      }
   }

   /**
    * Reports the finished upload through the callback's notifyUploadSuccess.
    */
   internal fun notifyTaskCreated(uuid: String) {
      mainThread.post {
         callback?.notifyUploadSuccess(uuid)
      }
   }

   internal fun notifyTasksToBackup(taskIds: Array<Int>) {
      mainThread.post {
         callback?.notifyTasksToBackup(taskIds)
      }
   }

   internal fun notifyTasksToDelete(taskIds: Array<Int>) {
      mainThread.post {
         callback?.notifyTasksToDelete(taskIds)
      }
   }

   internal fun notifyUpdateProgress(uuid: String, progress: Int, remainingTime: Long) {
      mainThread.post {
         callback?.notifyUploadProgress(uuid, progress, remainingTime)
      }
   }

   internal fun notifyUploadTaskAttachments(taskId: Int) {
      mainThread.post {
         callback?.notifyUploadTaskAttachments(taskId)
      }
   }

   internal fun notifyUploadTranscodeFinished(uuid: String) {
      mainThread.post {
         callback?.notifyUploadTranscodeFinished(uuid)
      }
   }

   override fun run() {
      // Read once, so a uuid change while this run is in progress does not mix two tasks.
      val uuid = this.uuid
      // This check sits outside the try block, so its exception goes to whatever runs the
      // interactor instead of to notifyException.
      val okHttpClientManager = this.okHttpClientManager
         ?: throw IllegalStateException(
            "OkHttpClient is null, aborting upload")
      try {
         val taskManager = Realm.getDefaultInstance()
         if (userId == -1) {
            val user = loadValidUser(taskManager)
            if (user == null) {
               taskManager.close()
               return
            } else {
               userId = user.id
               userToken = user.token
            }
         }
         // copyFromRealm returns an unmanaged copy, which stays usable after the Realm instance is
         // closed on the next line.
         val taskQueue = getTaskQueue(taskManager, uuid)?.let {
            taskManager.copyFromRealm(it)
         }
         taskManager.close()
         if(taskQueue == null) {
            // Thrown inside the try, so it reaches the callback through notifyException.
            throw IllegalStateException( "TaskQueue is null, aborting")
         }
         val taskId = taskQueue.idAtServer
         val organizationId = taskQueue.group?.id ?: -1
         val documentTypeId = taskQueue.documentType?.id ?: -1
         notifyTaskQueueLoaded(
            userId,
            taskId,
            organizationId,
            documentTypeId,
            fileLength,
            taskQueue.partsSent,
            UploadStatus.values()[taskQueue.uploadStatus]
         )

         if (checkTranscoding(okHttpClientManager.instance, taskQueue)) return

         // The master file is looked up as opus first, then ogg, then the default name; the first
         // one that exists is uploaded.
         val opusFile = File(masterFileDir, nameOfMasterFileOpus(uuid))
         val oggFile = File(masterFileDir, nameOfMasterFileOgg(uuid))
         var masterFile = opusFile
         if(!masterFile.exists()) {
            masterFile =
               if(oggFile.exists()) oggFile
               else File(masterFileDir, nameOfMasterFile(uuid))
         }
         // With no file on disk, the task is marked UPLOAD_ERROR both on the local copy and in
         // storage, and the error is reported.
         if (!masterFile.exists()) {
            notifyFileNotFound(userId, taskId)
            taskQueue.uploadStatus = UploadStatus.UPLOAD_ERROR.value
            updateUploadStatus(
               uuid,
               UploadStatus.UPLOAD_ERROR.value
            )
            notifyErrorUpload(uuid)
            return
         }

         fileLength = masterFile.length()
         // An empty file is deleted and then handled exactly like a missing one.
         if (fileLength == 0L) {
            if (masterFile.exists()) {
               masterFile.delete()
            }
            notifyFileNotFound(userId, taskId)
            taskQueue.uploadStatus = UploadStatus.UPLOAD_ERROR.value
            updateUploadStatus(
               uuid,
               UploadStatus.UPLOAD_ERROR.value
            )
            notifyErrorUpload(uuid)
            return
         }
         fileExtension = masterFile.extension
         notifyFileFound(userId, taskId, fileLength)

         // Se o numero de bytes para enviar estiver zerado então iniciamos a conta novamente
         if (bytesCountToSend == 0L) {
            bytesCountToSend = masterFile.length()
            totalBytesSentProgress = 0L
            uploadProgress = 0
            // Resuming after some parts were sent: with fileLength 12,000,000 and partsSent 2,
            // totalBytesSent is 10,485,760 and uploadProgress is 87, because integer division
            // truncates 87.38. bytesCountToSend then drops to 1,514,240.
            val partsSent = taskQueue.partsSent
            if (partsSent > 0) {
               totalBytesSent = partsSent * partSize
               if (totalBytesSentProgress == 0L) {
                  totalBytesSentProgress = totalBytesSent
               }
               uploadProgress = (totalBytesSent * 100 / fileLength).toInt()
               // When the parts counted exceed the file size, because the last part is shorter
               // than partSize, the subtraction is skipped and bytesCountToSend keeps the whole
               // length.
               if (totalBytesSent <= bytesCountToSend) {
                  bytesCountToSend -= totalBytesSent
               }
            }
         }

         // True once the recorded parts cover the file, for example 3 × 5,242,880 = 15,728,640 ≥
         // 12,000,000, which sends the task to multipart completion instead of another upload.
         // With 0 parts sent it is false for any non-empty file.
         val completeMultiPart = taskQueue.partsSent * 5242880L >= fileLength
         if (checkIntermediateState(
               okHttpClientManager.instance,
               uuid,
               taskQueue,
               masterFile,
               completeMultiPart
            )) return

         // Set only here: checkIntermediateState above reads the stored status.
         taskQueue.uploadStatus = UploadStatus.UPLOADING.value
         // Stored before credentials are requested, so a run interrupted from here on finds the
         // task in UPLOADING state.
         updateUploadStatus(uuid, UploadStatus.UPLOADING.value)
         notifyTaskUploading(userId, taskId, taskQueue)
         notifyVerifyCredential(userId, taskId, taskQueue)
         // Get Credentials and notify it success or error
         createTaskGetCredentials(
            okHttpClientManager.instance,
            uuid,
            fileLength,
            masterFile,
            taskQueue
         ) { ok: Boolean ->
            if(ok) {
               // Only a successful credential fetch posts a connectivity event here; a failure
               // sends none from this block.
               notifyInternetConnection(true)
            }
            notifyCredentialResult(userId, taskId, ok, taskQueue)
            val client = buildS3Client(userId, ok, taskQueue)

            // The upload starts only when buildS3Client returns a client; otherwise this block
            // does nothing further.
            if (client != null) {
               notifyS3ClientBuild(userId, taskId, taskQueue)
               try {
                  // Passed to the upload steps so they can re-queue this whole interactor through
                  // interactorExecutor, which starts again from loading the task queue.
                  val credentialTimeOut: () -> Unit = {
                     interactorExecutor.run(false, this)
                  }
                  // Files up to 5,242,880 bytes go in one request: exactly 5,242,880 bytes is
                  // single-part, while 5,242,881 is multipart.
                  val singlePartUpload = fileLength <= 5242880L
                  notifyTypeUpload(userId, taskId, !singlePartUpload)
                  if (singlePartUpload) {
                     buildSinglePartUpload(
                        this,
                        client,
                        taskQueue,
                        masterFile,
                        0,
                        {
                           // Upload Done
                           notifyTaskCreated(uuid)
                           // send all logs
                           sendAllLogs(okHttpClientManager)
                           // reset failure count
                           resetRetryCount(uuid)

                           // These follow-up steps are the same three that checkTranscoding runs,
                           // so a later run that finds the task transcoding repeats them.
                           checkTranscodedTasks(okHttpClientManager.instance, taskQueue)
                           addNoteIfNeeded(okHttpClientManager.instance, taskQueue)
                           checkTaskAttachmentsToUpload(taskQueue)
                        }, {
                           // Upload With ERROR
                           notifyErrorUpload(uuid)
                           // notifyTaskCreateError also shuts down the S3 client, and clear() then
                           // zeroes the counters so a retry recomputes them from partsSent.
                           notifyTaskCreateError(uuid)
                           clear()
                        },
                        credentialTimeOut
                     )
                  } else {
                     buildMultiPartUploadIfNeeded(
                        client,
                        taskQueue,
                        credentialTimeOut
                     ) {
                        // The part upload starts only from the trailing block of
                        // buildMultiPartUploadIfNeeded, and it receives this interactor along with
                        // the client, task and file.
                        uploadPartRecursive(
                           this,
                           okHttpClientManager.instance,
                           client,
                           taskQueue,
                           masterFile,
                           credentialTimeOut
                        )
                     }
                  }
               } catch (e: Exception) {
                  // Catches failures raised while either upload path is being started inside the
                  // credential block.
                  notifyException(e)
               }
            }

         }

      } catch (e: Exception) {
         notifyException(e)
      }
   }

   /**
    * The callback is configured before run() is queued, because every notify* wrapper reads it.
    */
   override fun execute(callback: RecorderUploadInteractor.Callback) {
      configCallback(callback)
      interactorExecutor.run(
         false, this
      )
   }
}
