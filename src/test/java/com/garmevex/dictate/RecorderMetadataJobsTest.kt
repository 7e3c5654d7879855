/*
 * Drives the recorder's note and attachment features, and the Approval task's camera upload,
 * through AppDriver from login onward. Each test waits on queued TaskQueue rows, shown views or
 * the fake server and S3 store, polling with waitWithServices or waitUntil. The camera tests swap
 * Robolectric's camera shadow for CameraWithPicture, so a taken photo carries known bytes that can
 * be compared with the stored file or uploaded object. photographAnApprovalTasksAttachment builds
 * and starts the upload service itself and keeps it in uploadService for the credential-refusal
 * test. The After hook stops the driver.
 */
package com.garmevex.dictate

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.approval.ApprovalFragment
import backend.Records
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService
import com.garmevex.dictate.ui.dialog.CameraPhotoDialog
import com.garmevex.dictate.ui.fragment.task.TaskAttachmentsFragment
import com.garmevex.dictate.ui.fragment.task.TaskDetailFragment
import com.google.android.material.tabs.TabLayout
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.ui.dialog.AddTaskNoteDialog
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import com.garmevex.speech.write.R
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import java.io.File

/**
 * The recording's note and attachments from the program's start: log in, Home -> record, then the
 * recorder's note and attachment buttons. The test plays Android's part for the services the app
 * starts or binds, and the file picker's.
 */
@RunWith(RobolectricTestRunner::class)
class RecorderMetadataJobsTest {

    /**
     * S3 is enabled here because the upload tests read objects back from app.s3, which the
     * non-null assertions rely on.
     */
    private val app = AppDriver(withS3 = true)
    /**
     * A getter rather than a stored value, so each test reads the application Robolectric created
     * for that test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Null until photographAnApprovalTasksAttachment builds the service, so only tests that call
     * it may dereference it.
     */
    private var uploadService: TaskAttachmentUploadService? = null

    @After
    fun stop() = app.stop()


    /**
     * Clicks a view inside a fragment's own view rather than the activity's, which reaches buttons
     * in dialogs; the double bang fails the test if the id is absent.
     */
    private fun click(fragment: Fragment, id: Int) = fragment.requireView().findViewById<View>(id)!!.performClick()

    /**
     * Returns null until the recorder has written the queue row for this uuid, which is why
     * callers poll it.
     */
    private fun queue(uuid: String) =
        Realm.getDefaultInstance().where(TaskQueue::class.java).equalTo("uuid", uuid).findFirst()

    /**
     * Both steps are needed: the recorder is opened from Home, so login must finish first.
     */
    private fun openNewRecorder(): RecorderFragment {
        app.logInToHome()
        return app.openRecorder()
    }

    @Test
    fun theNoteTypedAndAFilePickedGoOnTheQueue() {
        val recorder = openNewRecorder()
        // The uuid keys the TaskQueue row that the note and attachment are written to.
        val uuid = recorder.uuid!!

        assertTrue(app.shown(R.id.notesButton))
        app.click(R.id.notesButton)
        assertTrue(app.waitWithServices { app.shown<AddTaskNoteDialog>() != null })
        app.shown<AddTaskNoteDialog>()!!.requireView().findViewById<android.widget.EditText>(R.id.taskNotesEditText)!!.setText(" Call back ")
        click(app.shown<AddTaskNoteDialog>()!!, R.id.saveButton)
        // The typed text has surrounding spaces, so this only passes once the stored note is
        // trimmed.
        assertTrue(app.waitWithServices { queue(uuid)?.note == "Call back" })

        val report = File(context.cacheDir, "report.pdf").apply { writeBytes("%PDF-1.4 findings".toByteArray()) }
        // The attachment button must be pressed on the resumed recorder, so the note dialog has to
        // be gone first or the click may not reach it.
        assertTrue(app.waitWithServices { app.shown<AddTaskNoteDialog>() == null && app.shown<RecorderFragment>()?.isResumed == true })
        app.click(R.id.attachmentButton)
        assertTrue(app.waitWithServices { app.shown<RecorderTaskAttachmentDialog>() != null })
        click(app.shown<RecorderTaskAttachmentDialog>()!!, R.id.addAttachmentButton)
        // The add button starts a chooser for a result; the test waits until that start is
        // recorded before taking it.
        assertTrue(app.waitWithServices { shadowOf(app.activity).peekNextStartedActivityForResult() != null })
        val picker = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        // Answers the chooser as the file picker would, with RESULT_OK and a file Uri for the
        // cached report.
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(report)))

        assertTrue(app.waitWithServices { queue(uuid)?.taskAttachments?.size == 1 })
        val attachment = queue(uuid)!!.taskAttachments.single()
        assertEquals("report.pdf", attachment.originalFileName)
        // The app keeps its own copy under filesDir/tmp/attachments by the generated fileName, and
        // it must match the picked file byte for byte.
        assertArrayEquals(report.readBytes(), File(context.filesDir, "tmp/attachments/${attachment.fileName}").readBytes())
        // The counter on the attachment button reflects the single queued attachment.
        assertTrue(app.waitWithServices { app.view<android.widget.TextView>(R.id.attachmentButtonCounterTextView)?.text == "1" })
    }

    // ------------------------------------------------------------------ the camera

    /**
     * The device's back camera, whose picture is [PICTURE]: Robolectric's ShadowCamera hands every
     * picture callback an empty byte array and has no way to set the picture.
     */
    @Implements(Camera::class)
    class CameraWithPicture : ShadowCamera() {
        /**
         * The Camera instance this shadow stands behind, handed back to the jpeg callback as the
         * real camera would be.
         */
        @RealObject
        private lateinit var camera: Camera

        /**
         * Fires the shutter, then delivers PICTURE as the jpeg data; the raw callback is never
         * called.
         */
        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            shutter?.onShutter()
            jpeg?.onPictureTaken(PICTURE, camera)
        }

        companion object {
            /**
             * Fixed bytes that tests compare against the stored file or uploaded object.
             */
            val PICTURE = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 0xFF.toByte(), 0xD9.toByte())
        }
    }

    @Test
    @Config(shadows = [CameraWithPicture::class])
    fun aPhotoTakenFromTheRecordersAttachmentsGoesOnTheQueue() {
        // Registers one back-facing camera and grants CAMERA, so the camera dialog can open
        // without asking for permission.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val uuid = openNewRecorder().uuid!!

        app.click(R.id.attachmentButton)
        assertTrue(app.waitWithServices { app.shown<RecorderTaskAttachmentDialog>() != null })
        click(app.shown<RecorderTaskAttachmentDialog>()!!, R.id.openCameraButton)
        assertTrue(app.waitWithServices { app.shown<CameraPhotoDialog>()?.isResumed == true })
        click(app.shown<CameraPhotoDialog>()!!, R.id.takePhotoButton)

        // The photo's file is queued against the recorder's uuid just as a picked file would be.
        assertTrue(app.waitWithServices { queue(uuid)?.taskAttachments?.size == 1 })
        val attachment = queue(uuid)!!.taskAttachments.single()
        assertArrayEquals(CameraWithPicture.PICTURE, File(context.filesDir, "tmp/attachments/${attachment.fileName}").readBytes())
    }

    /** Logs in, takes a photo from the Approval task's attachments and runs the upload service that it starts. */
    private fun photographAnApprovalTasksAttachment(): Records.Task {
        // Same camera setup as the recorder test, since this path also opens CameraPhotoDialog.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val user = app.addUser()
        // The last name is what the Approval list row is found by further down.
        val task = app.server.addTask(user.id, "wfa").apply { mergeFields["subject_last_name"] = "Lee" }
        app.logIn(user.email)
        // Approval tab -> the task -> its detail -> Attachments -> camera
        assertTrue(app.waitUntil(20_000) { app.view<TabLayout>(R.id.tabLayout)?.tabCount == 3 })
        app.view<TabLayout>(R.id.tabLayout)!!.getTabAt(2)!!.select()
        // A lambda so each call finds the list afresh; measuring and laying it out at 320 by 640
        // makes the RecyclerView create its child rows, which stay at zero otherwise.
        val list = { app.shown<ApprovalFragment>()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
            layout(0, 0, 320, 640)
        } }
        // Waits until at least one row has been bound before searching rows for the task.
        assertTrue(app.waitUntil { (list()?.childCount ?: 0) > 0 })
        (0 until list()!!.childCount).mapNotNull { list()!!.getChildAt(it).findViewById<TextView>(R.id.titleNumber) }
            .first { "Lee" in it.text }.performClick()
        // isShown requires the button and all its ancestors to be visible, so the detail screen
        // must be on top.
        assertTrue(app.waitUntil { app.shown<TaskDetailFragment>()?.view?.findViewById<View>(R.id.attachmentsButton)?.isShown == true })
        click(app.shown<TaskDetailFragment>()!!, R.id.attachmentsButton)
        assertTrue(app.waitUntil { app.shown<TaskAttachmentsFragment>()?.isResumed == true })
        click(app.shown<TaskAttachmentsFragment>()!!, R.id.openCameraButton)
        assertTrue(app.waitUntil { app.shown<CameraPhotoDialog>()?.isResumed == true })
        click(app.shown<CameraPhotoDialog>()!!, R.id.takePhotoButton)

        var intent: Intent? = null
        // The message lists the shown texts to help diagnose a failure; the lambda stores the
        // found intent in the outer var.
        assertTrue("the photo goes to the upload: ${app.shownTexts()}",
            app.waitUntil { intent = app.startedService(TaskAttachmentUploadService::class.java); intent != null })
        // Builds the service with the app's own intent and runs one start command with start id 1;
        // get keeps the instance for the stop check.
        uploadService = Robolectric.buildService(TaskAttachmentUploadService::class.java, intent).create().startCommand(0, 1).get()
        return task
    }

    @Test
    @Config(shadows = [CameraWithPicture::class])
    fun aPhotoTakenWithTheCameraUploadsAsTheTasksAttachment() {
        val task = photographAnApprovalTasksAttachment()
        // The server records the attachment before the upload finishes, so the object is polled
        // separately.
        assertTrue(app.waitUntil { app.server.attachmentsOf(task.id).size == 1 })
        val stored = app.server.attachmentsOf(task.id).single()
        // Objects are looked up under attachments/ plus the file name the server recorded.
        assertTrue(app.waitUntil { app.s3!!.`object`("t-pro-documents-test", "attachments/${stored.fileName}") != null })
        assertArrayEquals(CameraWithPicture.PICTURE, app.s3!!.`object`("t-pro-documents-test", "attachments/${stored.fileName}"))
    }

    @Test
    @Config(shadows = [CameraWithPicture::class])
    fun aPhotoWhoseUploadCredentialsAreRefusedEndsTheUpload() {
        // The refusal of the credentials request is scoped to this block by use, which closes the
        // returned handle when the block ends, even on failure.
        app.server.refuse("GET", "/api/mobile/tasks/getCredentials").use {
            val task = photographAnApprovalTasksAttachment()
            // The attachment is still registered on the server even though the file upload cannot
            // get credentials.
            assertTrue(app.waitUntil { app.server.attachmentsOf(task.id).size == 1 })
            // The failed upload ends the service and its "uploading" notification.
            assertTrue(app.waitUntil { shadowOf(uploadService!!).isStoppedBySelf })
        }
    }
}
