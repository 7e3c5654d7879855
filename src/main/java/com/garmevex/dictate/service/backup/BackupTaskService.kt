/*
 * Packs a dictation task's audio files, or one layer's files, with a plain-text summary of the
 * task into a zip in the app's files directory, then fetches temporary credentials and uploads
 * each zip to S3. Intents are handled one at a time on the IntentService worker thread.
 * onStartCommand tags each intent with its start id so that onHandleIntent can later stop the
 * service for that id. onHandleIntent reads the user and tasks from Realm, calls zipTaskFiles or
 * zipLayerTask, closes Realm, and uploads through a cached AmazonS3Client. UploadTransferListener
 * logs each transfer through this service's okHttpClientManager and deletes the zip once the
 * transfer completes.
 */
package com.garmevex.dictate.service.backup

import android.annotation.SuppressLint
import android.app.IntentService
import android.app.Notification
import android.content.Intent
import android.os.Build
import archive.ZipUtils
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.mappable.mapCredentialInfo
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.getTaskQueueUserId
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.get
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.speech.write.R
import io.realm.Realm
import app.notifications.NotificationChannels
import okio.buffer
import okio.sink
import app.util.getFilesDirPath
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import javax.inject.Inject
import com.garmevex.dictate.rules.domain.request.useS3Endpoint
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

class BackupTaskService : IntentService("BackupTaskService") {

    /**
     * Lazily built S3 client, kept for the life of the service instance so that later uploads
     * reuse it.
     */
    private var s3Client: AmazonS3Client? = null

    /**
     * Builds the client only on the first call. After that the cached instance is returned and the
     * credential argument is not read. If construction throws, the exception is swallowed and
     * whatever is cached is returned, which is null on a first failure, so the caller's ?.let
     * skips the upload.
     */
    private fun createS3Client(credential: Credential): AmazonS3Client? =
        try {
            if (s3Client == null) {
                val config = ClientConfiguration()
                // Both timeouts are in milliseconds, so 600000 is ten minutes.
                config.connectionTimeout = 600000
                config.socketTimeout = 600000
                s3Client = AmazonS3Client(
                    BasicSessionCredentials(
                        credential.accessKeyId,
                        credential.secretAccessKey,
                        credential.sessionToken
                    ),
                    config
                ).useS3Endpoint(okHttpClientManager.s3Endpoint)
            }
            s3Client
        } catch (ex: Exception) {
            s3Client
        }

    /**
     * Set during onCreate. UploadTransferListener also reads it to flush logs, so it has to stay
     * accessible outside this class.
     */
    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    @SuppressLint("NewApi")
    override fun onCreate() {
        // Injection runs before super.onCreate, so okHttpClientManager is set before any intent is
        // handled.
        AppComponentProvider.getComponent(this).appComponent.injectBackupTask(this)
        super.onCreate()
        // Notification channels and the channel-id Builder constructor exist only from API 26,
        // hence the check. On older versions the service runs without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext?.let { context ->
                NotificationChannels.ensureChannel(context, "com.garmevex.notifications.sync")
                val notification = Notification
                    .Builder(context, "com.garmevex.notifications.sync")
                    .setContentTitle(context.getString(R.string.cleaning_app_data))
                    .setAutoCancel(true)
                    .build()
                // Uses notification id 1. The title comes from the cleaning_app_data string.
                startForeground(1, notification)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Stores the start id on the intent so that onHandleIntent can pass it to stopSelf(int).
        // That call stops the service only if no newer start request has arrived.
        intent?.putExtra("BackupStartId", startId)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Handles two actions. ActionBackupTask zips whole tasks chosen by uuid (TaskUuidToBackup)
     * and/or by server id (TasksIdToBackup). ActionBackupLayer zips one layer (LayerUuidToBackup).
     * Any exception, including a null intent or action, is sent to LoggerDelegate and the method
     * ends at stopSelf.
     */
    override fun onHandleIntent(intent: Intent?) {
        try {
            if (intent == null) throw IllegalStateException("Action is null, aborting")
            val action = intent.action ?: throw  IllegalStateException("Action is null, aborting")
            // These defaults mean "no valid user". The upload branch needs userId > -1 and a
            // non-empty token, so without a user nothing is uploaded.
            var userToken = ""
            var userId = -1
            // Holds the result of the last zip built, so when several tasks are zipped only the
            // last result gates the upload.
            var completed = false
            // Selects the "layers" suffix in the S3 key instead of "master".
            var layer = false
            val fromPush = intent.getBooleanExtra("FromPush", false)
            // Uuids whose zips were built. Each zip is found again as <filesDir>/<uuid>.zip during
            // upload.
            val itemToBackup = ArrayList<String>()
            val realm = Realm.getDefaultInstance()
            try {
            val user = loadValidUser(realm)
            user?.let {
                userId = it.id
                userToken = it.token
            }
            if (action == "ActionBackupTask") {
                val userTasks = getTaskQueueUserId(realm, userId)
                val uuidRemove = intent.getStringExtra("TaskUuidToBackup")
                uuidRemove?.let {
                    // The extra is removed once read, so it is not processed a second time from
                    // the same intent.
                    intent.removeExtra("TaskUuidToBackup")
                    userTasks?.firstOrNull { t -> t.uuid == it }?.let { q ->
                        itemToBackup.add(it)
                        completed = zipTaskFiles(q)
                    }
                }
                // Although named like uuids, these ints are compared with idAtServer. A task is
                // zipped when its server id is in the array and its uuid is non-empty.
                val arrayUuidRemove = intent.getIntArrayExtra("TasksIdToBackup")
                arrayUuidRemove?.let {
                    intent.removeExtra("TasksIdToBackup")
                    if (it.isNotEmpty()) {
                        userTasks?.forEach { q ->
                            val id = q.uuid
                            if (id.isNotEmpty() && it.contains(q.idAtServer)) {
                                itemToBackup.add(id)
                                completed = zipTaskFiles(q)
                            }
                        }
                    }
                }
            } else if (action == "ActionBackupLayer") {
                layer = true
                val uuidRemove = intent.getStringExtra("LayerUuidToBackup")
                uuidRemove?.let {
                    itemToBackup.add(it)
                    val userTasks = getTaskQueueUserId(realm, userId)
                    val queue = userTasks?.first { t ->
                        t.uuid == it
                    }
                    // queue is null when the user has no task list, and zipLayerTask then writes
                    // no summary file.
                    completed = zipLayerTask(userId, queue, it)
                }
            }
            } finally {
                // Realm is closed here, before any network call, and nothing after this point
                // reads it.
                realm.close()
            }
            // Uploads only if the last zip reported content, at least one uuid was queued, and a
            // user with a token was found. Otherwise a "not found" entry is logged and flushed.
            if (completed && itemToBackup.isNotEmpty() && userId > -1 && userToken.isNotEmpty()) {
                val okHttpClient = okHttpClientManager.instance
                val baseUrl = okHttpClientManager.baseUrl
                // Errors from the credential request and from parsing its response go to a handler
                // that discards them.
                val onError = NoOpErrorHandler
                // Fetch temporary S3 credentials, then upload every prepared zip
                get(
                    okHttpClient,
                    getUrlOf(baseUrl, Endpoint.CREDENTIALS),
                    { _, bufferedSource ->
                        try {
                            // If the response does not map to a credential, or no client can be
                            // built, the chain stops and nothing is uploaded.
                            mapCredentialInfo(bufferedSource)?.credential?.let { credential ->
                                createS3Client(credential)?.let { client ->
                                    val transferUtility = TransferUtility(client, applicationContext)
                                    val path = applicationContext.getFilesDirPath()
                                    for (itemUuid in itemToBackup) {
                                        try {
                                            val zipPath = "$path/$itemUuid.zip"
                                            val kind = if (layer) "layers" else "master"
                                            // Example: userId 42, uuid "ab12", layer true and
                                            // fromPush false give "recover/42_ab12_layers.zip".
                                            // With fromPush true the key becomes
                                            // "recover/push_42_ab12_layers.zip".
                                            val key = if (fromPush) {
                                                "recover/push_${userId}_${itemUuid}_$kind.zip"
                                            } else {
                                                "recover/${userId}_${itemUuid}_$kind.zip"
                                            }
                                            appendWhisperLog(
                                                WhisperLog(
                                                    userId,
                                                    -1,
                                                    itemUuid,
                                                    Date(),
                                                    "Uploading backup..."
                                                )
                                            )
                                            val file = File(zipPath)
                                            // The upload runs asynchronously. The listener later
                                            // logs each state and deletes the local zip on
                                            // completion.
                                            val observer = transferUtility.upload(credential.bucketName, key, file)
                                            observer.setTransferListener(
                                                UploadTransferListener(userId, itemUuid, this, file)
                                            )
                                            // Flushes queued logs, including the "Uploading
                                            // backup..." entry appended just above.
                                            okHttpClientManager.sendAllLogs()
                                        } catch (ex: Exception) {
                                            // A failure on one item is logged and the loop moves
                                            // on to the next uuid.
                                            LoggerDelegate.emitter?.invoke(ex)
                                        }
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                            LoggerDelegate.emitter?.invoke(ex)
                            // SocketTimeoutException and InterruptedIOException are matched before
                            // IOException because both are IOException subclasses and would
                            // otherwise map to IO_EXCEPTION. Any non-IO exception maps to -1.
                            val code = when (ex) {
                                is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                                is UnknownHostException -> NO_INTERNET_CONNECTION
                                is IOException -> IO_EXCEPTION
                                else -> -1
                            }
                            // The same value fills both code fields of the ErrorMessage.
                            onError(ErrorMessage(code, code, "Error code: $code, Message: ${ex.message ?: ""}"))
                        }
                    },
                    onError,
                    mapOf("Authorization" to bearer(userToken))
                )
                // Returns without reaching the stopSelf call below, while the upload goes on
                // through TransferUtility callbacks.
                return
            } else {
                appendWhisperLog(
                    WhisperLog(
                        userId,
                        -1,
                        "",
                        Date(),
                        "TaskQueue or files not found"
                    )
                )
                okHttpClientManager.sendAllLogs()
            }
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
        }
        // Passes the start id saved in onStartCommand, or -1 when it is missing.
        stopSelf(intent?.getIntExtra("BackupStartId", -1) ?: -1)
    }

    /**
     * Builds a text summary of the task: id, priority, subject fields or "No patient", group,
     * document type, and one line per layer. It writes this to <uuid>_log.txt and zips it with the
     * task's audio files into <uuid>.zip. The summary always has header lines, so the log file is
     * always included and the result is true.
     */
    private fun zipTaskFiles(taskQueue: TaskQueue): Boolean {
        val subjectTaskStringBuilder = StringBuilder()
        val subject =
            taskQueue.subject?.let { sub -> "${sub.name} - ${sub.middleName} - ${sub.lastName} - ${sub.visitorId} - ${sub.birth} - ${sub.alternativeId}" }
        val subjectInfo = "No patient"
        subjectTaskStringBuilder
            .append("TaskId ${taskQueue.idAtServer}\n")
            .append("Priority ${taskQueue.priority}\n")
            .append("Patient ${subject ?: subjectInfo}\n")
            .append("Group ID ${taskQueue.group?.id ?: -1} Group name: ${taskQueue.group?.name ?: -1}\n")
            .append("DocumentType: ${taskQueue.documentType?.id ?: -1} DocumentType name: ${taskQueue.documentType?.title ?: -1}\n")
        taskQueue.layers.forEach {
            subjectTaskStringBuilder.append("Position: ${it.position} ")
                .append("Type: ${it.type} ")
                .append("Start: ${it.startTime} ")
                .append("EstimatedDuration: ${it.duration}\n")
        }
        val uuid = taskQueue.uuid
        val items = ArrayList<String>()
        val path = applicationContext.getFilesDirPath()
        val dir = File(path)
        val existingFiles = dir.listFiles() ?: emptyArray()
        val zipPath = "$path/$uuid.zip"
        val zipFile = File(zipPath)
        // Any earlier zip for this uuid is deleted so the archive is rebuilt from scratch.
        if (zipFile.exists()) zipFile.delete()
        val taskIds = existingFiles.map(File::getName)
        // Selects audio files by uuid prefix and extension. For example, with uuid "t1" and files
        // "t1_0.opus", "t1.wav" and "t2.ogg", only the first two are zipped.
        val multiPartItems = taskIds
            .filter {
                it.startsWith(uuid)
                        && (it.endsWith(".opus")
                        || it.endsWith(".ogg")
                        || it.endsWith(".wav"))
            }
            .map { "$path/$it" }
        items.addAll(multiPartItems)
        if (subjectTaskStringBuilder.toString().isBlank().not()) {
            val subjectLogPath = "$path/$uuid"
            val fileSubjectLog = File("${subjectLogPath}_log.txt")
            // Any older summary file is replaced rather than appended to.
            if (fileSubjectLog.exists()) fileSubjectLog.delete()
            val fileWriterTask = fileSubjectLog.sink().buffer()
            fileWriterTask.writeUtf8(subjectTaskStringBuilder.toString())
            // Closing flushes the okio buffer to disk before the file is zipped.
            fileWriterTask.close()
            items.add(fileSubjectLog.absolutePath)
        }
        ZipUtils.zipFiles(items, zipPath)
        return items.isNotEmpty()
    }

    /**
     * Layer variant of zipTaskFiles. It writes the same summary when taskQueue is present, but
     * collects every file starting with layerUuid except .zip, .wav and .ogg files. It logs how
     * many were found and zips everything into <layerUuid>.zip. It returns false only when no such
     * files exist and taskQueue is null.
     */
    private fun zipLayerTask(
        userId: Int,
        taskQueue: TaskQueue?,
        layerUuid: String
    ): Boolean {
        val subjectTaskStringBuilder = StringBuilder()
        taskQueue?.let {
            val subjectInfo = "No patient"
            val subject =
                it.subject?.let { sub -> "${sub.name} - ${sub.middleName} - ${sub.lastName} - ${sub.visitorId} - ${sub.birth} - ${sub.alternativeId}" }
            subjectTaskStringBuilder
                .append("TaskId ${it.idAtServer}\n")
                .append("Priority ${it.priority}\n")
                .append("Patient ${subject ?: subjectInfo}\n")
                .append("Group ID ${it.group?.id ?: -1} Group name: ${it.group?.name ?: -1}\n")
                .append("DocumentType: ${it.documentType?.id ?: -1} DocumentType name: ${it.documentType?.title ?: -1}\n")
            it.layers.forEach { l ->
                subjectTaskStringBuilder.append("Position: ${l.position} ")
                    .append("Type: ${l.type} ")
                    .append("Start: ${l.startTime} ")
                    .append("EstimatedDuration: ${l.duration}\n")
            }
        }
        val wavs = ArrayList<String>()
        val path = applicationContext.getFilesDirPath()
        val dir = File(path)
        val existingFiles = dir.listFiles() ?: emptyArray()
        val zipPath = "$path/$layerUuid.zip"
        val zipFile = File(zipPath)
        if (zipFile.exists()) zipFile.delete()
        // Produces the file names in the order dir.listFiles returned them.
        val taskIds = existingFiles.mapIndexed { i, _ ->
            existingFiles[i]
        }.map { it.name }
        // Example: for layerUuid "L9", the files "L9_a.opus" and "L9.m4a" match, while "L9.wav"
        // and "L9.zip" do not.
        val layerItems = taskIds
            .filter {
                it.startsWith(layerUuid)
                        && !it.endsWith(".zip")
                        && !it.endsWith(".wav")
                        && !it.endsWith(".ogg")
            }
            .map { "$path/$it" }
        wavs.addAll(layerItems)
        // Counted before the summary file is added, so the number covers layer files only.
        var logMsg = "Layers file found: ${wavs.size}"
        val whisperLog = WhisperLog(
            userId,
            -1,
            layerUuid,
            Date(),
            logMsg
        )
        if (subjectTaskStringBuilder.toString().isBlank().not()) {
            val subjectLogPath = "$path/$layerUuid"
            val fileSubjectLog = File("${subjectLogPath}_log.txt")
            if (fileSubjectLog.exists()) fileSubjectLog.delete()
            val fileWriterTask = fileSubjectLog.sink().buffer()
            fileWriterTask.writeUtf8(subjectTaskStringBuilder.toString())
            fileWriterTask.close()
            wavs.add(fileSubjectLog.absolutePath)
        }
        // The log entry is appended after the summary is written and before the zip is built.
        appendWhisperLog(whisperLog = whisperLog)
        ZipUtils.zipFiles(wavs, zipPath)
        return wavs.isNotEmpty()
    }
}
