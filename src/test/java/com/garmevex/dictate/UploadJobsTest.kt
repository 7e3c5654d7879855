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
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
 * Issue 11: a recorded dictation reaches the backend and S3 through the app's own upload wiring
 * (HomeActivity.addUpload -> RecorderUploadService "AddUpload" -> presenter -> interactor steps),
 * after a login through the login form, against the backend and S3 stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class UploadJobsTest {

    private val app = AppDriver(withS3 = true)
    private val bucket = "dictate-uploads"
    private val filesDir: File get() = RuntimeEnvironment.getApplication().filesDir

    @After
    fun stop() = app.stop()

    private fun logIn(): backend.Records.User {
        val user = app.server.addUser("doc@example.com", "Secret123")
        user.settings.put("agreed_at", "2026-01-01T00:00:00.000Z")
        listOf("skipPhone", "skipEmail", "skipSignature").forEach { user.settings.put(it, true) }
        app.launch()
        app.type(R.id.emailTextInputEditText, "doc@example.com")
        app.type(R.id.passwordTextInputEditText, "Secret123")
        app.click(R.id.okButton)
        assertTrue(app.waitUntil(15_000) { app.shown(R.id.fabButton) })
        return user
    }

    /** A finished recording as the recorder and mixer leave it: the queue in Realm, its masters in filesDir. */
    private fun recorded(userId: Int, size: Int, setUp: TaskQueue.() -> Unit = {}): Pair<String, ByteArray> {
        val uuid = "20261216_120000_${Random.nextInt(1000, 9999)}"
        val audio = Random.nextBytes(size)
        File(filesDir, "${uuid}_master.wav").writeBytes(ByteArray(44) + audio)
        File(filesDir, "${uuid}_master.ogg").writeBytes(audio)
        realm { realm ->
            val queue = TaskQueue(uuid, userId, 1, null, null).apply {
                completed = true
                audioSampleRate = 48000
                uploadStatus = UploadStatus.READY_TO_UPLOAD.value
                layers.add(Layer(0, 0, 10_000, File(filesDir, "${uuid}_0.pcm").path, 2))
                setUp()
            }
            realm.copyToRealmOrUpdate(queue)
        }
        return uuid to audio
    }

    private fun <T> realm(write: (Realm) -> T): T {
        val realm = Realm.getDefaultInstance()
        try {
            var result: T? = null
            realm.executeTransaction { result = write(it) }
            @Suppress("UNCHECKED_CAST")
            return result as T
        } finally {
            realm.close()
        }
    }

    private fun queue(uuid: String): TaskQueue = realm { it.copyFromRealm(getTaskQueue(it, uuid)!!) }

    /** Sends the recording as the Queue tab does: HomeActivity.addUpload starts RecorderUploadService. */
    private fun send(uuid: String) {
        app.activity.addUpload(uuid, -1)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(RecorderUploadService::class.java.name, intent.component!!.className)
        Robolectric.buildService(RecorderUploadService::class.java, intent).create().startCommand(0, 1)
    }

    /** The backend's push reaches the app's messaging service; returns what its dispatcher started as [service]. */
    private fun push(service: Class<*>, vararg data: Pair<String, String>): Intent {
        val message = Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }
        Robolectric.buildService(DictateFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(message))
        return generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component?.className == service.name }
    }

    @Test
    fun aRecordingIsSentAsOneObjectWithItsNote() {
        val user = logIn()
        val (uuid, audio) = recorded(user.id, 300_000) { note = "Please hurry" }

        send(uuid)

        assertTrue(app.waitUntil(30_000) { app.server.commentsOf(queue(uuid).idAtServer).isNotEmpty() })
        val task = app.server.tasksOf(user.id).single()
        val stored = queue(uuid)
        assertEquals(task.id, stored.idAtServer)
        assertArrayEquals(audio, app.s3!!.`object`(bucket, "original/${stored.fileName}.ogg"))
        assertEquals(listOf("Please hurry"), app.server.commentsOf(task.id).map { it.text })
    }

    @Test
    fun aLargeRecordingResumesItsMultipartUploadFromTheStoredETagsWithFreshCredentials() {
        val user = logIn()
        val task = app.server.addTask(user.id, "new")
        val fileName = "audio/${user.id}/${task.id}"
        val size = 5 * 1024 * 1024 + 70_000
        // An earlier attempt sent the first 5 MiB part and kept its ETag, then stopped.
        val s3 = AmazonS3Client(BasicAWSCredentials("a", "b")).useS3Endpoint(app.s3!!.endpoint())
        val uploadId = s3.initiateMultipartUpload(InitiateMultipartUploadRequest(bucket, "original/$fileName.ogg")).uploadId
        lateinit var firstETag: RealmETag
        val (uuid, audio) = recorded(user.id, size) {
            idAtServer = task.id
            this.fileName = fileName
            this.uploadId = uploadId
            partsSent = 1
            uploadStatus = UploadStatus.UPLOAD_ERROR.value
        }
        val part = audio.copyOf(5 * 1024 * 1024)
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
        assertEquals(2, stored.partsSent)
        assertEquals(listOf(1, 2), stored.realmETags.map { it.partNumber })
        assertEquals(firstETag.eTag, stored.realmETags[0]!!.eTag)
        assertEquals(1, app.server.tasksOf(user.id).size)
    }

    @Test
    fun aResetPushUploadsTheRecordingAgainAsANewTask() {
        val user = logIn()
        val old = app.server.addTask(user.id, "pending")
        val (uuid, audio) = recorded(user.id, 200_000) {
            idAtServer = old.id
            fileName = "audio/${user.id}/${old.id}"
            uploadStatus = UploadStatus.UPLOADED.value
        }

        val started = push(RecorderUploadService::class.java, "type" to "41", "userId" to "${user.id}",
            "fileNameOnDevice" to uuid, "oldTaskId" to "${old.id}")
        assertEquals(old.id, started.getIntExtra("oldTaskId", -1))
        Robolectric.buildService(RecorderUploadService::class.java, started).create().startCommand(0, 1)

        assertTrue(app.waitUntil(30_000) { queue(uuid).idAtServer > old.id && queue(uuid).uploadStatus != UploadStatus.UPLOADING.value })
        val stored = queue(uuid)
        assertEquals(listOf(old.id, stored.idAtServer), app.server.tasksOf(user.id).map { it.id }.sorted())
        assertArrayEquals(audio, app.s3!!.`object`(bucket, "original/${stored.fileName}.ogg"))
    }

    @Test
    fun aBackupPushZipsTheRecordingToS3() {
        val user = logIn()
        val (uuid, audio) = recorded(user.id, 50_000)

        val started = push(BackupTaskService::class.java, "type" to "500", "userId" to "${user.id}", "fileNameOnDevice" to uuid)
        Robolectric.buildService(BackupTaskService::class.java, started).create().startCommand(0, 1)

        val key = "recover/push_${user.id}_${uuid}_master.zip"
        assertTrue(app.waitUntil(30_000) { app.s3!!.`object`(bucket, key) != null })
        val entries = mutableMapOf<String, ByteArray>()
        ZipInputStream(ByteArrayInputStream(app.s3!!.`object`(bucket, key))).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entries[File(it.name).name] = zip.readBytes() }
        }
        assertArrayEquals(audio, entries["${uuid}_master.ogg"])
    }

    @Test
    fun aDeleteTaskDataPushRemovesTheRecordingsFilesAndQueue() {
        val user = logIn()
        val (uuid, _) = recorded(user.id, 10_000)

        val started = push(DeleteTaskService::class.java, "type" to "100", "userId" to "${user.id}", "fileNameOnDevice" to uuid)
        Robolectric.buildService(DeleteTaskService::class.java, started).create().startCommand(0, 1)

        assertTrue(app.waitUntil(20_000) { realm { getTaskQueue(it, uuid) } == null })
        assertTrue(filesDir.list()!!.none { it.startsWith(uuid) })
    }

    @Test
    fun aRejectedTokenStopsTheUploadAndLogsOut() {
        val user = logIn()
        val (uuid, _) = recorded(user.id, 1000)
        // The session ends on the backend (logged out elsewhere): the app's token is no longer valid.
        val token = realm { loadValidUser(it)!!.token }
        val logout = java.net.URL(app.server.baseUrl() + "/api/mobile/auth/logout").openConnection() as java.net.HttpURLConnection
        logout.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(200, logout.responseCode)

        send(uuid)

        assertTrue(app.waitUntil(20_000) { realm { loadValidUser(it) } == null })
        assertEquals(UploadStatus.UPLOAD_CREATE_ERROR.value, queue(uuid).uploadStatus)
        assertTrue(app.server.tasksOf(user.id).isEmpty())
        assertNull(app.s3!!.`object`(bucket, "original/${queue(uuid).fileName}.ogg"))
    }
}
