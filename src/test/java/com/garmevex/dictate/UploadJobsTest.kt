/*
 * Drives the whole app under Robolectric to check that recordings, backups, logs, attachments and
 * deletions reach the backend and S3 through the services that taps and pushes start. Each test
 * logs in through AppDriver, stores a finished recording with recorded, starts the service by send
 * or by a push, and then polls with app.waitUntil until Realm, the backend or S3 shows the result.
 * The service runs its work on other threads, so every outcome is awaited rather than read at
 * once. The realm helper gives each Realm read or write its own short transaction. FlakyNetwork
 * sits between the app and S3 to make part uploads fail on purpose.
 */
package com.garmevex.dictate

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest
import com.amazonaws.services.s3.model.UploadPartRequest
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.RealmETag
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.useS3Endpoint
import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingService
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.google.firebase.messaging.RemoteMessage
import android.content.Intent
import android.os.Bundle
import com.garmevex.dictate.service.backup.BackupTaskService
import java.util.zip.ZipInputStream
import com.garmevex.speech.write.R
import io.realm.Realm
import android.app.job.JobScheduler
import androidx.core.app.JobIntentService
import com.amazonaws.services.logs.AmazonCloudWatchLogsClient
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.helper.toHexString
import com.garmevex.dictate.service.logs.SendLogsService
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService
import com.garmevex.dictate.service.recorderUpload.EnableDebugModeService
import com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadJobService
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskService
import org.robolectric.shadows.ShadowLooper
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Date
import kotlin.random.Random

/**
 * A recorded dictation reaches the backend and S3 through the app's own upload wiring
 * (HomeActivity.addUpload -> RecorderUploadService "AddUpload" -> presenter -> interactor steps),
 * after a login through the login form, against the backend and S3 stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class UploadJobsTest {

    /**
     * One driver per test, with S3 enabled; stop() after each test tears it down so no server or
     * state leaks into the next test.
     */
    private val app = AppDriver(withS3 = true)
    /**
     * The bucket every recording, backup and log zip is read from; attachments are read from a
     * different bucket.
     */
    private val bucket = "dictate-uploads"
    /**
     * Read through a getter each time so it always points at the current test application's files
     * directory.
     */
    private val filesDir: File get() = RuntimeEnvironment.getApplication().filesDir

    @After
    fun stop() = app.stop()

    /** A finished recording as the recorder and mixer leave it: the queue in Realm, its masters in filesDir. */
    private fun recorded(userId: Int, size: Int, setUp: TaskQueue.() -> Unit = {}): Pair<String, ByteArray> {
        // The random suffix, 1000 to 9998, keeps the files and Realm rows of separate recordings
        // in one test apart.
        val uuid = "20261216_120000_${Random.nextInt(1000, 9999)}"
        val audio = Random.nextBytes(size)
        // The WAV master gets 44 zero bytes ahead of the audio, so its length less 44 is the audio
        // size the duration is worked out from; the OGG master holds the audio bytes alone, which
        // is what the S3 checks compare.
        File(filesDir, "${uuid}_master.wav").writeBytes(ByteArray(44) + audio)
        File(filesDir, "${uuid}_master.ogg").writeBytes(audio)
        realm { realm ->
            val queue = TaskQueue(uuid, userId, 1, null, null).apply {
                // Completed, with a sample rate, READY_TO_UPLOAD and one layer: the state a mixed
                // recording is in before it is sent; setUp runs last so each test can override any
                // of these.
                completed = true
                audioSampleRate = 48000
                uploadStatus = UploadStatus.READY_TO_UPLOAD.value
                // The layer points at uuid_0.pcm, but that file is written only by tests that need
                // it.
                layers.add(Layer(0, 0, 10_000, File(filesDir, "${uuid}_0.pcm").path, 2))
                setUp()
            }
            // copyToRealmOrUpdate replaces any earlier row with the same uuid instead of adding a
            // second one.
            realm.copyToRealmOrUpdate(queue)
        }
        return uuid to audio
    }

    /**
     * Runs write inside one Realm transaction and returns its result; if write throws,
     * executeTransaction cancels the transaction and rethrows.
     */
    private fun <T> realm(write: (Realm) -> T): T {
        val realm = Realm.getDefaultInstance()
        try {
            // A local var carries the result out of the transaction lambda; if write returns null,
            // the cast hands that null back as T.
            var result: T? = null
            realm.executeTransaction { result = write(it) }
            @Suppress("UNCHECKED_CAST")
            return result as T
        } finally {
            // Closed in finally on every path, so managed objects from this instance cannot be
            // used after the call returns.
            realm.close()
        }
    }

    /**
     * copyFromRealm detaches the queue, so its fields stay readable after the helper closes the
     * Realm; the !! throws if no queue has this uuid.
     */
    private fun queue(uuid: String): TaskQueue = realm { it.copyFromRealm(getTaskQueue(it, uuid)!!) }

    /** Sends the recording as the Queue tab does: HomeActivity.addUpload starts RecorderUploadService. */
    private fun send(uuid: String) {
        app.activity.addUpload(uuid, -1)
        // nextStartedService takes the next intent the app started; the assertion makes sure it is
        // the upload service and not some other service.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(RecorderUploadService::class.java.name, intent.component!!.className)
        // create() and startCommand(0, 1) run onCreate and onStartCommand with no flags and start
        // id 1, as the system would when starting the service.
        Robolectric.buildService(RecorderUploadService::class.java, intent).create().startCommand(0, 1)
    }

    /** The backend's push reaches the app's messaging service; returns what its dispatcher started as [service]. */
    private fun push(service: Class<*>, vararg data: Pair<String, String>): Intent {
        deliver(*data)
        // startedService returns null when the dispatcher started nothing for that class; the !!
        // turns that into a failure here.
        return app.startedService(service)!!
    }

    /** Delivers the backend's push to the app's messaging service. */
    private fun deliver(vararg data: Pair<String, String>) {
        // Each key/value pair becomes a string extra in the Bundle that the RemoteMessage is built
        // from.
        val message = Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }
        // A fresh messaging service instance for each push, so one delivery leaves no state behind
        // for the next.
        Robolectric.buildService(DictateFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(message))
    }

    /**
     * Runs [work] as the job scheduler runs the job the app enqueued for [service] (on a worker thread);
     * Robolectric's scheduler keeps the enqueued job but drops its work, so the test hands the same work over.
     */
    private fun runJob(service: Class<out JobIntentService>, work: Intent) {
        val jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)!!
        // Fails unless a pending job targets this service class, which proves the push or call
        // really enqueued it.
        assertTrue(jobs.allPendingJobs.any { it.service.className == service.name })
        val instance = Robolectric.buildService(service).create().get()
        // onHandleWork is protected, so it is called through reflection after isAccessible is set.
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        // The thread is not joined; callers poll for its effects with app.waitUntil.
        thread { onHandleWork.invoke(instance, work) }
    }

    /**
     * The log lines stored under MobileLog-Dev and Upload-<userId>; tests look for text the
     * services wrote there.
     */
    private fun cloudWatch(userId: Int) = AmazonCloudWatchLogsClient.messages("eu-west-1", "MobileLog-Dev", "Upload-$userId")

    /**
     * A loopback relay to the S3 stand-in that drops the connection of the first [drops] part uploads
     * (PUT ...?partNumber=...) before passing anything on, as a network that fails does.
     */
    private class FlakyNetwork(target: String, private val drops: Int) {
        private val upstream = URL(target)
        // Port 0 lets the OS pick a free port, and binding to loopback keeps the relay local;
        // endpoint exposes the port that was picked.
        private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val endpoint = "http://127.0.0.1:${server.localPort}"
        // Counts every part PUT seen, including the ones that are dropped, so a test can check how
        // often the client tried.
        val partRequests = AtomicInteger()

        init {
            // Accept loop on a daemon thread; once stop() closes the server socket, accept throws
            // IOException and the loop ends.
            thread(isDaemon = true) {
                while (true) {
                    val client = try { server.accept() } catch (e: IOException) { break }
                    thread(isDaemon = true) { relay(client) }
                }
            }
        }

        // Reads one byte at a time up to the blank line that ends the HTTP headers, or to end of
        // stream, and leaves any body unread in the stream; each byte value 0 to 255 maps to the
        // char with the same code.
        private fun head(input: InputStream): String {
            val head = StringBuilder()
            while (!head.endsWith("\r\n\r\n")) {
                val b = input.read()
                if (b < 0) break
                head.append(b.toChar())
            }
            return head.toString()
        }

        private fun relay(client: Socket) = client.use {
            val input = client.getInputStream()
            val head = head(input)
            val requestLine = head.substringBefore("\r\n")
            // getAndIncrement returns the count from before the call, so with drops = 4 the first
            // four part PUTs (counts 0 to 3) are closed with no reply and the fifth is relayed;
            // other requests always pass.
            if (requestLine.startsWith("PUT ") && "partNumber=" in requestLine && partRequests.getAndIncrement() < drops) return@use
            Socket(upstream.host, upstream.port).use { s3 ->
                // One request per connection, so each one is seen here.
                val lines = head.trimEnd().split("\r\n").filterNot { it.startsWith("Connection:", ignoreCase = true) }
                // The head is written with the same ISO-8859-1 mapping it was read with, so its
                // bytes reach S3 unchanged.
                s3.getOutputStream().write((lines.joinToString("\r\n") + "\r\nConnection: close\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
                // The request body is pumped on its own thread while the reply is copied back
                // here; IOExceptions are ignored because either side may close first.
                thread(isDaemon = true) { try { input.copyTo(s3.getOutputStream()) } catch (e: IOException) { } }
                try { s3.getInputStream().copyTo(client.getOutputStream()) } catch (e: IOException) { }
            }
        }

        // Closing the server socket ends the accept loop; connections already open finish on their
        // own threads.
        fun stop() = server.close()
    }

    @Test
    fun aRecordingIsSentAsOneObjectWithItsNote() {
        val user = app.logInToHome()
        val (uuid, audio) = recorded(user.id, 300_000) { note = "Please hurry" }

        send(uuid)

        // Waits until the backend holds a comment on the task, which happens only after the task
        // exists and its idAtServer has been stored.
        assertTrue(app.waitUntil(30_000) { app.server.commentsOf(queue(uuid).idAtServer).isNotEmpty() })
        // single() fails unless exactly one task was created for the user.
        val task = app.server.tasksOf(user.id).single()
        val stored = queue(uuid)
        assertEquals(task.id, stored.idAtServer)
        // 300 000 bytes less a 44-byte header, at 48 kHz 16-bit mono, is 3124 ms.
        assertEquals(3124, task.duration)
        // The uploaded object is the OGG master, stored under
        // original/audio/<userId>/<taskId>.ogg.
        assertArrayEquals(audio, app.s3!!.`object`(bucket, "original/audio/${user.id}/${task.id}.ogg"))
        assertEquals(listOf("Please hurry"), app.server.commentsOf(task.id).map { it.text })
    }

    @Test
    fun aLargeRecordingResumesItsMultipartUploadFromTheStoredETagsWithFreshCredentials() {
        val user = app.logInToHome()
        val task = app.server.addTask(user.id, "new")
        val fileName = "audio/${user.id}/${task.id}"
        // 5,242,880 + 70,000 bytes split into 5 MiB parts gives two parts: part 1 of 5,242,880
        // bytes and part 2 of 70,000.
        val size = 5 * 1024 * 1024 + 70_000
        // An earlier attempt sent the first 5 MiB part and kept its ETag, then stopped.
        val s3 = AmazonS3Client(BasicAWSCredentials("a", "b")).useS3Endpoint(app.s3!!.endpoint())
        val uploadId = s3.initiateMultipartUpload(InitiateMultipartUploadRequest(bucket, "original/$fileName.ogg")).uploadId
        // lateinit because the ETag can be made only after recorded has produced the audio.
        lateinit var firstETag: RealmETag
        val (uuid, audio) = recorded(user.id, size) {
            idAtServer = task.id
            this.fileName = fileName
            this.uploadId = uploadId
            // The queue already names the server task, the file and the multipart upload, records
            // one part sent, and is marked as failed.
            partsSent = 1
            uploadStatus = UploadStatus.UPLOAD_ERROR.value
        }
        val part = audio.copyOf(5 * 1024 * 1024)
        // Uploads part 1 with the same bytes the app would send, so the resumed upload can finish
        // with this ETag.
        firstETag = RealmETag(s3.uploadPart(UploadPartRequest().withBucketName(bucket).withKey("original/$fileName.ogg")
            .withUploadId(uploadId).withPartNumber(1).withPartSize(part.size.toLong())
            .withInputStream(ByteArrayInputStream(part))).partETag)
        realm { realm ->
            getTaskQueue(realm, uuid)!!.realmETags.add(firstETag)
            // The stored credential has expired (and names another bucket): it must be refreshed.
            realm.insertOrUpdate(Credential("old", "old", "old", "t-pro-documents-test", Date(System.currentTimeMillis() - 60_000)))
        }

        send(uuid)

        assertTrue(app.waitUntil(40_000) { app.s3!!.`object`(bucket, "original/$fileName.ogg") != null })
        assertArrayEquals(audio, app.s3!!.`object`(bucket, "original/$fileName.ogg"))
        val stored = queue(uuid)
        // Only part 2 was added: partsSent goes from 1 to 2, and the ETags are for parts 1 and 2,
        // in that order.
        assertEquals(2, stored.partsSent)
        assertEquals(listOf(1, 2), stored.realmETags.map { it.partNumber })
        // The first ETag is still the one stored before the resume.
        assertEquals(firstETag.eTag, stored.realmETags[0]!!.eTag)
        // The resume reused the queue's task; no second task was created on the backend.
        assertEquals(1, app.server.tasksOf(user.id).size)
    }

    @Test
    fun aRecordingWhoseUploadWasNotNotifiedIsCheckedAndNotSentAgain() {
        val user = app.logInToHome()
        val task = app.server.addTask(user.id, "new")
        val (uuid, _) = recorded(user.id, 20_000) {
            idAtServer = task.id
            fileName = "audio/${user.id}/${task.id}"
            uploadStatus = UploadStatus.UPLOAD_NOT_NOTIFIED.value
        }

        send(uuid)

        // An UPLOAD_NOT_NOTIFIED queue ends UPLOADED without the audio ever being written to S3,
        // as the null check below shows.
        assertTrue(app.waitUntil(30_000) { queue(uuid).uploadStatus == UploadStatus.UPLOADED.value })
        assertEquals("pending", task.status)
        assertNull(app.s3!!.`object`(bucket, "original/audio/${user.id}/${task.id}.ogg"))
    }

    @Test
    fun aResetPushUploadsTheRecordingAgainAsANewTask() {
        val user = app.logInToHome()
        val old = app.server.addTask(user.id, "pending")
        val (uuid, audio) = recorded(user.id, 200_000) {
            idAtServer = old.id
            fileName = "audio/${user.id}/${old.id}"
            uploadStatus = UploadStatus.UPLOADED.value
        }

        // A type 41 push with oldTaskId must start RecorderUploadService and pass oldTaskId on as
        // an int extra.
        val started = push(RecorderUploadService::class.java, "type" to "41", "userId" to "${user.id}",
            "fileNameOnDevice" to uuid, "oldTaskId" to "${old.id}")
        assertEquals(old.id, started.getIntExtra("oldTaskId", -1))
        Robolectric.buildService(RecorderUploadService::class.java, started).create().startCommand(0, 1)

        // A new server id above the old one, together with a status other than UPLOADING, marks
        // the re-upload as done.
        assertTrue(app.waitUntil(30_000) { queue(uuid).idAtServer > old.id && queue(uuid).uploadStatus != UploadStatus.UPLOADING.value })
        val stored = queue(uuid)
        // Both the old task and the new one remain on the backend.
        assertEquals(listOf(old.id, stored.idAtServer), app.server.tasksOf(user.id).map { it.id }.sorted())
        assertArrayEquals(audio, app.s3!!.`object`(bucket, "original/audio/${user.id}/${stored.idAtServer}.ogg"))
    }

    @Test
    fun aBackupPushZipsTheRecordingToS3() {
        val user = app.logInToHome()
        val (uuid, audio) = recorded(user.id, 50_000)

        // A type 500 push starts BackupTaskService.
        val started = push(BackupTaskService::class.java, "type" to "500", "userId" to "${user.id}", "fileNameOnDevice" to uuid)
        Robolectric.buildService(BackupTaskService::class.java, started).create().startCommand(0, 1)

        // The key joins the user id and uuid under recover/push_ and ends in _master.zip.
        val key = "recover/push_${user.id}_${uuid}_master.zip"
        assertTrue(app.waitUntil(30_000) { app.s3!!.`object`(bucket, key) != null })
        val entries = mutableMapOf<String, ByteArray>()
        ZipInputStream(ByteArrayInputStream(app.s3!!.`object`(bucket, key))).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entries[File(it.name).name] = zip.readBytes() }
        }
        assertArrayEquals(audio, entries["${uuid}_master.ogg"])
    }

    @Test
    fun aLayersBackupPushAfterAMasterBackupZipsTheLayersAndTheSummaryOnce() {
        val user = app.logInToHome()
        val (uuid, _) = recorded(user.id, 10_000)
        // 960 random bytes as the layer file, so its content can be matched exactly in the zip.
        val layer = Random.nextBytes(960).also { File(filesDir, "${uuid}_0.pcm").writeBytes(it) }
        val master = push(BackupTaskService::class.java, "type" to "500", "userId" to "${user.id}", "fileNameOnDevice" to uuid)
        Robolectric.buildService(BackupTaskService::class.java, master).create().startCommand(0, 1)
        // The layers push is sent only after the master zip is in S3 and the local uuid.zip is
        // gone.
        assertTrue(app.waitUntil(30_000) { app.s3!!.`object`(bucket, "recover/push_${user.id}_${uuid}_master.zip") != null && !File(filesDir, "$uuid.zip").exists() })

        // A type 501 push asks for the layers backup.
        val layers = push(BackupTaskService::class.java, "type" to "501", "userId" to "${user.id}", "fileNameOnDevice" to uuid)
        Robolectric.buildService(BackupTaskService::class.java, layers).create().startCommand(0, 1)

        val key = "recover/push_${user.id}_${uuid}_layers.zip"
        assertTrue(app.waitUntil(30_000) { app.s3!!.`object`(bucket, key) != null })
        val entries = mutableListOf<Pair<String, ByteArray>>()
        ZipInputStream(ByteArrayInputStream(app.s3!!.`object`(bucket, key))).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entries += it.name to zip.readBytes() }
        }
        // The comparison is exact: one layer and one log text, so a missing entry or a second copy
        // of either fails.
        assertEquals(listOf("${uuid}_0.pcm", "${uuid}_log.txt"), entries.map { it.first }.sorted())
        assertArrayEquals(layer, entries.first { it.first == "${uuid}_0.pcm" }.second)
    }

    @Test
    fun aDeleteTaskDataPushRemovesTheRecordingsFilesAndQueue() {
        val user = app.logInToHome()
        val (uuid, _) = recorded(user.id, 10_000)

        // A type 100 push starts DeleteTaskService.
        val started = push(DeleteTaskService::class.java, "type" to "100", "userId" to "${user.id}", "fileNameOnDevice" to uuid)
        Robolectric.buildService(DeleteTaskService::class.java, started).create().startCommand(0, 1)

        // Done when the queue row is gone from Realm and no file in filesDir starts with the uuid.
        assertTrue(app.waitUntil(20_000) { realm { getTaskQueue(it, uuid) } == null })
        assertTrue(filesDir.list()!!.none { it.startsWith(uuid) })
    }

    @Test
    fun aRejectedTokenStopsTheUploadAndLogsOut() {
        val user = app.logInToHome()
        val (uuid, _) = recorded(user.id, 1000)
        // The session ends on the backend (logged out elsewhere): the app's token is no longer valid.
        val token = realm { loadValidUser(it)!!.token }
        val logout = java.net.URL(app.server.baseUrl() + "/api/mobile/auth/logout").openConnection() as java.net.HttpURLConnection
        logout.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(200, logout.responseCode)

        send(uuid)

        // The upload must log the user out: loadValidUser returns null once no stored user is
        // valid.
        assertTrue(app.waitUntil(20_000) { realm { loadValidUser(it) } == null })
        // The queue is left in UPLOAD_CREATE_ERROR; no task was created and nothing reached S3.
        assertEquals(UploadStatus.UPLOAD_CREATE_ERROR.value, queue(uuid).uploadStatus)
        assertTrue(app.server.tasksOf(user.id).isEmpty())
        assertNull(app.s3!!.`object`(bucket, "original/${queue(uuid).fileName}.ogg"))
    }

    @Test
    fun aSendLogsPushPutsTheStoredLogsIntoCloudWatchAndDeletesThem() {
        val user = app.logInToHome()
        val marker = "Upload finished ${UUID.randomUUID()}"
        // A log row for task 7 with a unique marker, so only this run's line matches.
        appendWhisperLog(WhisperLog(user.id, 7, "", Date(), marker))

        // A type 202 push schedules SendLogsService, and runJob then runs its work.
        deliver("type" to "202", "userId" to "${user.id}")
        runJob(SendLogsService::class.java, Intent())

        // The line must appear in CloudWatch prefixed with [TaskId: 7].
        assertTrue(app.waitUntil(20_000) { "[TaskId: 7] $marker" in cloudWatch(user.id) })
        // Sent rows are deleted: no WhisperLog with this marker is left in Realm.
        assertTrue(app.waitUntil { realm { it.where(WhisperLog::class.java).equalTo("description", marker).count() } == 0L })
    }

    @Test
    fun aRecordingsAttachmentIsUploadedAfterItAndRecordedOnItsTask() {
        val user = app.logInToHome()
        val content = Random.nextBytes(3000)
        val fileName = "${UUID.randomUUID()}.pdf"
        // As the recorder leaves an attachment picked for the dictation: a copy in tmp/attachments, its MD5, a local id.
        File(filesDir, "tmp/attachments").apply { mkdirs() }.resolve(fileName).writeBytes(content)
        // The hex MD5 of the content; the backend's attachment record must carry the same value.
        val md5 = MessageDigest.getInstance("MD5").digest(content).toHexString()
        val (uuid, _) = recorded(user.id, 20_000) {
            taskAttachments.add(TaskAttachment(-1, -1, userId, "pdf", fileName, "report.pdf", Date(), Date(), "", true, md5,
                TaskAttachmentUploadStatus.UPLOADING.value, UUID.randomUUID().toString()))
        }

        send(uuid)
        // Once the recording is up, the upload service starts the attachments' upload for its task.
        var intent: Intent? = null
        // Keeps the first intent found across polls, and stops polling once the service has been
        // started.
        assertTrue(app.waitUntil(30_000) { intent = intent ?: app.startedService(TaskAttachmentUploadService::class.java); intent != null })
        val taskId = queue(uuid).idAtServer
        // The attachment service is given the task the recording was uploaded as.
        assertEquals(taskId, intent!!.getIntExtra("taskId", -1))
        Robolectric.buildService(TaskAttachmentUploadService::class.java, intent).create().startCommand(0, 1)

        // Attachments go to the t-pro-documents-test bucket under attachments/<fileName>, not to
        // the recording bucket.
        assertTrue(app.waitUntil(30_000) { app.s3!!.`object`("t-pro-documents-test", "attachments/$fileName") != null })
        assertArrayEquals(content, app.s3!!.`object`("t-pro-documents-test", "attachments/$fileName"))
        val recordedAttachment = app.server.attachmentsOf(taskId).single()
        assertEquals("report.pdf", recordedAttachment.name)
        assertEquals(md5, recordedAttachment.md5)
        // The backend record keeps the display name, the MD5 and the include flag given when the
        // attachment was stored.
        assertTrue(recordedAttachment.include)
    }

    @Test
    fun aPartWhoseSendingFailsIsSentAgain() {
        // The network drops the first part upload more often than the S3 client retries by itself (3 times).
        val network = FlakyNetwork(app.s3!!.endpoint(), drops = 4)
        // Set before login and before anything is uploaded, so S3 traffic goes through the relay.
        System.setProperty("dictate.s3.endpoint", network.endpoint)
        try {
            val user = app.logInToHome()
            // 5,242,880 + 50,000 bytes: two parts, the first 5 MiB and then 50,000 bytes.
            val (uuid, audio) = recorded(user.id, 5 * 1024 * 1024 + 50_000)

            send(uuid)

            // fileName is checked first so that idAtServer is set before the key is built from it.
            assertTrue(app.waitUntil(60_000) { queue(uuid).fileName.isNotEmpty() && app.s3!!.`object`(bucket, "original/audio/${user.id}/${queue(uuid).idAtServer}.ogg") != null })
            assertArrayEquals(audio, app.s3!!.`object`(bucket, "original/audio/${user.id}/${queue(uuid).idAtServer}.ogg"))
            assertEquals(2, queue(uuid).partsSent)
            // At least four dropped attempts at part 1 and then parts 1 and 2 passed on, so at
            // least 6 part PUTs.
            assertTrue(network.partRequests.get() >= 4 + 2)
        } finally {
            network.stop()
        }
    }

    @Test
    fun theUploadJobScheduledByPushSendsAPendingRecording() {
        val user = app.logInToHome()
        // UPLOAD_ERROR marks the recording as pending for the upload job.
        val (uuid, audio) = recorded(user.id, 20_000) { uploadStatus = UploadStatus.UPLOAD_ERROR.value }

        deliver("type" to "1000", "userId" to "${user.id}")
        // Runs the work the messaging service posted to the main looper, which starts the job
        // service.
        ShadowLooper.idleMainLooper()
        val job = app.startedService(RecorderUploadJobService::class.java)!!
        Robolectric.buildService(RecorderUploadJobService::class.java, job).create().startCommand(0, 1)
        val upload = app.startedService(RecorderUploadService::class.java)!!
        // The job passes only this recording's uuid, in the "uuids" array.
        assertEquals(listOf(uuid), upload.getStringArrayExtra("uuids")!!.toList())
        Robolectric.buildService(RecorderUploadService::class.java, upload).create().startCommand(0, 1)

        assertTrue(app.waitUntil(30_000) { queue(uuid).uploadStatus != UploadStatus.UPLOAD_ERROR.value && queue(uuid).idAtServer > 0 &&
            app.s3!!.`object`(bucket, "original/audio/${user.id}/${queue(uuid).idAtServer}.ogg") != null })
        assertArrayEquals(audio, app.s3!!.`object`(bucket, "original/audio/${user.id}/${queue(uuid).idAtServer}.ogg"))
        // Exactly one task, the one the queue now points at.
        assertEquals(listOf(queue(uuid).idAtServer), app.server.tasksOf(user.id).map { it.id })
        deliver("type" to "1001", "userId" to "${user.id}")
    }

    @Test
    fun aSimpleResetPushUploadsTheRecordingAsANewTaskAndResetsTheOldOne() {
        val user = app.logInToHome()
        val old = app.server.addTask(user.id, "pending")
        val (uuid, audio) = recorded(user.id, 30_000) {
            idAtServer = old.id
            fileName = "audio/${user.id}/${old.id}"
            uploadStatus = UploadStatus.UPLOADED.value
        }

        // A type 40 push with oldTaskId starts RecorderSimpleUploadService.
        val intent = push(RecorderSimpleUploadService::class.java, "type" to "40", "userId" to "${user.id}",
            "fileNameOnDevice" to uuid, "oldTaskId" to "${old.id}")
        Robolectric.buildService(RecorderSimpleUploadService::class.java, intent).create().startCommand(0, 1)

        // The old task's replacedBy is set to the id of the new task.
        assertTrue(app.waitUntil(30_000) { app.server.task(old.id).replacedBy > 0 })
        val replacement = app.server.task(app.server.task(old.id).replacedBy)
        assertEquals(user.id, replacement.userId)
        // This upload's key is audio/<userId>/<taskId>.ogg, with no original/ prefix.
        assertArrayEquals(audio, app.s3!!.`object`(bucket, "audio/${user.id}/${replacement.id}.ogg"))
    }

    @Test
    fun aSimpleResetWhoseUploadFailsLeavesTheOldTaskAsItIs() {
        val user = app.logInToHome()
        val old = app.server.addTask(user.id, "pending")
        val (uuid, _) = recorded(user.id, 30_000) {
            idAtServer = old.id
            fileName = "audio/${user.id}/${old.id}"
            uploadStatus = UploadStatus.UPLOADED.value
        }
        // With S3 stopped, the audio upload cannot succeed.
        app.s3!!.stop()

        val intent = push(RecorderSimpleUploadService::class.java, "type" to "40", "userId" to "${user.id}",
            "fileNameOnDevice" to uuid, "oldTaskId" to "${old.id}")
        Robolectric.buildService(RecorderSimpleUploadService::class.java, intent).create().startCommand(0, 1)

        // The new task is still created on the backend.
        assertTrue(app.waitUntil(30_000) { app.server.tasksOf(user.id).size == 2 })
        // For 15 more seconds the old task is never marked as replaced.
        assertFalse(app.waitUntil(15_000) { app.server.task(old.id).replacedBy > 0 })
    }

    @Test
    fun aRemixPushMixesTheLayersAgainAndUploadsTheNewMaster() {
        val user = app.logInToHome()
        // A recording whose mix was lost: only its layer is left.
        val (uuid, _) = recorded(user.id, 1000) { uploadStatus = UploadStatus.MIX_ERROR.value }
        File(filesDir, "${uuid}_master.wav").delete()
        File(filesDir, "${uuid}_master.ogg").delete()
        // The layer the recorder wrote: one second of a 440 Hz tone, 48 kHz 16-bit mono PCM.
        val pcm = java.nio.ByteBuffer.allocate(96_000).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        repeat(48_000) { pcm.putShort((Math.sin(it * 2 * Math.PI * 440 / 48_000) * 8000).toInt().toShort()) }
        File(filesDir, "${uuid}_0.pcm").writeBytes(pcm.array())

        // The same type 41 as the reset push, but with remix = true ResetMixTaskService is
        // expected to start.
        val remix = push(ResetMixTaskService::class.java, "type" to "41", "userId" to "${user.id}", "fileNameOnDevice" to uuid, "remix" to "true")
        Robolectric.buildService(ResetMixTaskService::class.java, remix).create().startCommand(0, 1)
        var upload: Intent? = null
        assertTrue(app.waitUntil(30_000) { upload = upload ?: app.startedService(RecorderUploadService::class.java); upload != null })
        // The remix hands the upload service a single "uuid" extra.
        assertEquals(uuid, upload!!.getStringExtra("uuid"))
        Robolectric.buildService(RecorderUploadService::class.java, upload).create().startCommand(0, 1)

        // The new master is written as uuid_master.opus, and it is this file that is uploaded with
        // the .opus extension.
        val opus = File(filesDir, "${uuid}_master.opus")
        assertTrue(app.waitUntil(30_000) { queue(uuid).idAtServer > 0 && app.s3!!.`object`(bucket, "original/audio/${user.id}/${queue(uuid).idAtServer}.opus") != null })
        assertTrue(opus.length() > 0)
        assertArrayEquals(opus.readBytes(), app.s3!!.`object`(bucket, "original/audio/${user.id}/${queue(uuid).idAtServer}.opus"))
    }

    @Test
    fun pushesDeleteARecordingsLayersAndToggleDebugMode() {
        val user = app.logInToHome()
        val (uuid, _) = recorded(user.id, 1000)
        // 960 zero bytes as the layer, so three files start with the uuid: the two masters and
        // this layer.
        File(filesDir, "${uuid}_0.pcm").writeBytes(ByteArray(960))
        // A file from another recording, which the deletion must leave in place.
        val other = File(filesDir, "20261216_110000_1111_master.ogg").apply { writeBytes(ByteArray(10)) }

        // A type 101 push carrying the uuids as a JSON array.
        deliver("type" to "101", "userId" to "${user.id}", "uuids" to "[\"$uuid\"]")
        runJob(DeleteLayersService::class.java, Intent().putExtra("fileDir", filesDir.path).putExtra("uuids", arrayOf(uuid)))

        assertTrue(app.waitUntil(20_000) { filesDir.list()!!.none { it.startsWith(uuid) } })
        assertTrue(other.exists())
        // The log line ends in ": 3", matching the three files of this recording.
        assertTrue(app.waitUntil(20_000) { cloudWatch(user.id).any { it.startsWith("[$uuid] Master file, layer file(s) deleted") && it.endsWith(": 3") } })

        // A type 60 push with debugMode = true must store debug = true in the valid user's
        // settings.
        val debug = push(EnableDebugModeService::class.java, "type" to "60", "userId" to "${user.id}", "debugMode" to "true")
        Robolectric.buildService(EnableDebugModeService::class.java, debug).create().startCommand(0, 1)
        assertTrue(app.waitUntil { realm { loadValidUser(it)?.userSettings?.debug == true } })
    }

    /** The texts the Queue tab's rows show on their play buttons (upload progress, "Try again", durations). */
    private fun queueTimerTexts(): List<String?> {
        // Only a QueueFragment that is added counts; with none, or one without a view, the list is
        // empty.
        val queue = app.fragments().filterIsInstance<app.approval.QueueFragment>().firstOrNull { it.isAdded }
        val list = queue?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView) ?: return emptyList()
        // durationText is read from the PlayPauseButton class through reflection with isAccessible
        // set.
        val text = io.tpro.views.custom.PlayPauseButton::class.java.getDeclaredField("durationText").apply { isAccessible = true }
        // Rows without a playPause view are skipped.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.view.View>(R.id.playPause) }.map { text.get(it) as String? }
    }

    @Test
    fun anUploadLeftStuckByAnEarlierRunIsFoundAtStartAndShownToTryAgain() {
        lateinit var uuid: String
        // An earlier run stopped while uploading: the queue and its task still say so.
        app.logInToHome { user ->
            uuid = recorded(user.id, 20_000) { uploadStatus = UploadStatus.UPLOADING.value }.first
            realm { createOrUpdateStubTask(it, 1, uuid, user.id, null, UploadStatus.UPLOADING, note = "", hasAttachments = false) }
        }

        // The app must change the UPLOADING queue to UPLOAD_ERROR by itself, and the Queue tab
        // must then offer "Try again".
        assertTrue(app.waitUntil(20_000) { queue(uuid).uploadStatus == UploadStatus.UPLOAD_ERROR.value })
        assertTrue(app.waitUntil(10_000) { "Try again" in queueTimerTexts() })
        assertTrue("the recording is kept", File(filesDir, "${uuid}_master.ogg").exists())
    }
}
