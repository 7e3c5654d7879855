/*
 * Robolectric tests that drive the app from launch and login through Home's three tabs against an
 * in-process backend server. They check what Home shows and what reaches the backend, Realm and
 * S3. Each test gets a fresh AppDriver and a backend user. Helpers seed backend tasks or local
 * Realm queue entries, find list rows by their titleNumber view, and click dialog rows by tag.
 * Services the app starts are not run automatically: tests drain Robolectric's started-service
 * queue, then build and start the expected service by hand. HeldNetwork sits between the app and
 * S3 to freeze an upload part-way.
 */
package com.garmevex.dictate

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.approval.ApprovalFragment
import app.approval.DraftFragment
import app.approval.QueueFragment
import backend.Records
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.helper.AudioRecordingState
import s3.S3Server
import java.io.File
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService
import com.garmevex.dictate.ui.dialog.DeleteTaskDialog
import com.garmevex.dictate.ui.dialog.QueueTaskDialog
import com.garmevex.dictate.ui.fragment.task.TaskNotesFragment
import com.garmevex.dictate.ui.fragment.task.TaskAttachmentsFragment
import com.garmevex.dictate.ui.fragment.task.TaskDetailFragment
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import com.garmevex.dictate.ui.dialog.TaskDraftDialog
import com.garmevex.dictate.ui.dialog.TaskEditorDialog
import com.garmevex.speech.write.R
import com.google.android.material.tabs.TabLayout
import io.realm.Realm
import io.tpro.views.custom.PlayPauseButton
import io.tpro.views.custom.PriorityButton
import com.garmevex.dictate.rules.domain.model.event.Priority
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import java.net.URL

/**
 * Home from the program's start: the user logs in through the login form and Home shows
 * the Drafts / Queue / Approval tabs synced from the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * JUnit creates a new instance for each test, so every test starts its own backend server and
     * points the app's URL property at it.
     */
    private val app = AppDriver()
    private val server = app.server
    /**
     * The user is added before launch so the first login's sync already finds it. addUser with no
     * steps marks every first-login step as done.
     */
    private val user = app.addUser("doc@example.com")

    /**
     * Clears the URL properties and stops the servers, so the next test's driver can start its
     * own.
     */
    @After
    fun stop() = app.stop()

    // ------------------------------------------------------------------ helpers

    private fun task(status: String, name: String, duration: Int = 0): Records.Task =
        server.addTask(user.id, status).apply {
            // Titles contain this last name, and the tests match rows by it. Priority 1 is the
            // baseline that the priority test checks against.
            mergeFields["subject_last_name"] = name
            priority = 1
            this.duration = duration
        }

    /** A recording as the recorder or uploader leaves it: its queue entry and its stub task. */
    private fun seedQueue(uuid: String, status: UploadStatus) = Realm.getDefaultInstance().executeTransaction { realm ->
        realm.copyToRealmOrUpdate(TaskQueue(uuid, user.id, 1, null, null).apply { uploadStatus = status.value })
        // The stub task uses the same uuid and user as the queue entry, so the two records stay
        // paired. Per the tests below, the status given decides whether the row appears under
        // Drafts or Queue.
        createOrUpdateStubTask(realm, 1, uuid, user.id, null, status, 3000.0, "", false)
    }

    private fun launchAndLogIn() {
        app.logIn(user.email)
        // Requiring three tabs means the pager has its Drafts, Queue and Approval pages, not just
        // that the view exists.
        assertTrue("Home shows", app.waitUntil(20_000) { app.shown(R.id.viewPager) && app.view<TabLayout>(R.id.tabLayout)?.tabCount == 3 })
        app.waitForSyncEnd()   // the refresh button is ignored while the login's sync runs
    }

    /**
     * Searches nested fragments too, through AppDriver.fragments. Only added fragments count, so a
     * detached leftover is skipped.
     */
    private inline fun <reified T : Fragment> fragment(): T? = app.fragments().filterIsInstance<T>().firstOrNull { it.isAdded }

    /**
     * Tab texts include their counters, for example Approval (2), so tests compare whole strings.
     */
    private fun tabs(): List<String> = app.view<TabLayout>(R.id.tabLayout)!!.let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /**
     * Only laid-out children are visited, and only those holding a titleNumber view count as task
     * rows; any other item views are dropped.
     */
    private fun rows(list: Fragment?): List<View> =
        list?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
            ?.filter { it.findViewById<View>(R.id.titleNumber) != null } ?: emptyList()

    private fun title(row: View) = row.findViewById<TextView>(R.id.titleNumber)!!.text.toString()

    private fun titles(list: Fragment?) = rows(list).map(::title)

    /**
     * first throws NoSuchElementException when no row matches, which fails the test at that point.
     */
    private fun row(list: Fragment?, name: String) = rows(list).first { title(it).contains(name) }

    /**
     * Reads the app's Realm from the test thread; the result is null once the app has deleted the
     * task.
     */
    private fun localTask(id: Int): Task? = Realm.getDefaultInstance().where(Task::class.java).equalTo("id", id).findFirst()

    /** Clicks the row of a dialog's list whose tag is [index] (the dialogs read the row from its tag). */
    private fun clickDialogRow(dialog: Fragment?, index: Int) {
        // dialog!! and requireView fail fast when the dialog has not been shown yet.
        val list = dialog!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        val rowView = (0 until list.childCount).map { list.getChildAt(it) }.first { it.tag == index }
        rowView.performClick()
        // The condition never holds, so this is a 500 ms pause that keeps pumping the main looper
        // while the click's effects run.
        app.waitUntil(500) { false }
    }

    /**
     * A loopback relay to the S3 stand-in that passes on the first [limit] bytes the app sends, then
     * holds the rest until [open], as a slow network does: an upload stops part-way.
     */
    private class HeldNetwork(target: String, private val limit: Long) {
        private val upstream = URL(target)
        /**
         * Port 0 picks a free port, and binding to loopback only keeps the relay on this machine;
         * the backlog is 50.
         */
        private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        /**
         * Counts bytes sent upstream across every connection, so the limit is one budget for the
         * whole test, not one per socket.
         */
        private val sent = AtomicLong()
        /**
         * The count is 1, so a single open() releases every pump blocked on the gate, and later
         * awaits pass straight through.
         */
        private val gate = CountDownLatch(1)
        val endpoint = "http://127.0.0.1:${server.localPort}"

        init {
            // Accepts connections forever on a daemon thread; closing the server socket in stop()
            // makes accept throw, which ends the loop.
            thread(isDaemon = true) {
                while (true) {
                    val client = try { server.accept() } catch (e: IOException) { break }
                    // Each client gets its own upstream socket and two pump threads, one per
                    // direction. Only the app-to-S3 direction is metered.
                    val s3 = Socket(upstream.host, upstream.port)
                    pipe(client, s3, held = true)
                    pipe(s3, client, held = false)
                }
            }
        }

        private fun pipe(from: Socket, to: Socket, held: Boolean) = thread(isDaemon = true) {
            try {
                val buffer = ByteArray(8192)
                while (true) {
                    val n = from.getInputStream().read(buffer)
                    if (n < 0) break
                    // The chunk that crosses the limit is held too. With a limit of 524,288 bytes,
                    // a read that takes the total from 520,000 to 528,288 waits before it is
                    // written.
                    if (held && sent.addAndGet(n.toLong()) > limit) gate.await()
                    to.getOutputStream().write(buffer, 0, n)
                }
            } catch (e: IOException) {
            } finally {
                // Closing both ends on any exit makes the opposite pump's read or write fail,
                // which tears down that pair.
                from.close(); to.close()
            }
        }

        fun open() = gate.countDown()

        /**
         * Opens the gate first so no pump stays parked on await, then closes the listener.
         */
        fun stop() { open(); server.close() }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun homeShowsTheTabsWithTheirCountersAndRefreshes() {
        // wfa and wfsa tasks count toward Approval and pending ones do not, hence a counter of 2
        // and a Queue tab without one.
        task("wfa", "Adams"); task("wfsa", "Baker"); task("pending", "Clark")
        launchAndLogIn()

        assertTrue(app.waitUntil { tabs() == listOf("Drafts", "Queue", "Approval (2)") })
        assertTrue(app.shown(R.id.configButton) && app.shown(R.id.refreshButton))

        // a task waiting for approval arrives at the backend; the refresh button syncs it in
        task("wfa", "Dunn")
        app.click(R.id.refreshButton)
        // Only the Approval tab's text is checked; its counter rises from 2 to 3 with the new wfa
        // task.
        assertTrue(app.waitUntil { tabs()[2] == "Approval (3)" })
    }

    @Test
    fun syncShowsTheStandInsTasksAndA401LogsOut() {
        task("pending", "Adams")
        launchAndLogIn()
        assertTrue(app.waitUntil { titles(fragment<QueueFragment>()).any { it.contains("Adams") } })

        // the session ends at the backend (its token is revoked): the next sync gets 401
        val token = user.tokens.first()
        (URL(server.baseUrl() + "/api/mobile/auth/logout").openConnection() as HttpURLConnection).run {
            // The app's own token is revoked over plain HTTP, so the app's next request carries a
            // token the server now refuses.
            setRequestProperty("Authorization", "Bearer $token")
            assertEquals(200, responseCode)
            disconnect()
        }
        app.click(R.id.refreshButton)
        // The login form's email field and OK button are the only signs checked that the 401 ended
        // the session.
        assertTrue("the login form shows", app.waitUntil { app.shown(R.id.emailTextInputEditText) && app.shown(R.id.okButton) })
    }

    @Test
    fun theSyncSendsTheDevicesPushToken() {
        launchAndLogIn()
        // Reading result assumes the token task has already completed; the test expects the sync
        // to copy that value into the user's record.
        val token = com.google.firebase.messaging.FirebaseMessaging.getInstance().token.result
        assertTrue("the backend holds ${user.pushToken}", app.waitUntil { user.pushToken == token })
    }

    @Test
    fun aBackendAppVersionOtherThanTheAppsAsksForTheUpdate() {
        // The prompt is expected for any backend version that differs from the app's, and 99.0.0
        // is far from it.
        server.appVersion = "99.0.0"
        launchAndLogIn()
        val update = RuntimeEnvironment.getApplication().getString(R.string.old_app)
        // The prompt is a toast showing the old_app string, which is looked up from resources so
        // the check follows the app's text.
        assertTrue(app.waitUntil { org.robolectric.shadows.ShadowToast.showedToast(update) })
    }

    @Test
    fun aFailingSyncShowsItsError() {
        launchAndLogIn()
        // use ends the refusal after the block, so the fault covers only this refresh.
        server.refuse("GET", "/api/mobile/tasks/getAuthorTasks").use {
            app.click(R.id.refreshButton)
            // The toast joins the reason and the HTTP code on two lines, with the 503 coming from
            // the refused endpoint.
            assertTrue(app.waitUntil { org.robolectric.shadows.ShadowToast.showedToast("Service unavailable\nError code: 503") })
        }
    }

    @Test
    fun queuePriorityChangePostsAndAFailedOneKeepsTheOldValue() {
        val adams = task("pending", "Adams")
        val baker = task("pending", "Baker")
        launchAndLogIn()
        val queue = { fragment<QueueFragment>() }
        assertTrue(app.waitUntil { titles(queue()).let { t -> t.any { it.contains("Adams") } && t.any { it.contains("Baker") } } })

        // priority menu -> High: the app posts it and keeps it
        row(queue(), "Adams").findViewById<View>(R.id.priorityButton)!!.performClick()
        assertTrue(app.waitUntil { fragment<TaskEditorDialog>()?.view != null })
        // A pause so the dialog's list has laid out its rows before one is clicked by tag.
        app.waitUntil(500) { false }
        // Tag 2 maps to priority value 2 on both the server and the local Task.
        clickDialogRow(fragment<TaskEditorDialog>(), 2)
        // Both sides must match: the server value shows the post arrived, and the Realm value
        // shows the app kept it.
        assertTrue(app.waitUntil { server.task(adams.id).priority == 2 && localTask(adams.id)?.priority == 2 })

        // the backend refuses a change of a closed task: the old value stays
        baker.status = "rejected"
        // Gives the first dialog time to close before the second opens; the result is not
        // asserted.
        app.waitUntil(1000) { fragment<TaskEditorDialog>() == null }
        row(queue(), "Baker").findViewById<View>(R.id.priorityButton)!!.performClick()
        assertTrue(app.waitUntil { fragment<TaskEditorDialog>()?.view != null })
        app.waitUntil(500) { false }
        // Tag 3 would raise Baker from 1 to 3.
        clickDialogRow(fragment<TaskEditorDialog>(), 3)
        // There is no state change to wait for, so a fixed 2 s pump gives the failed request time
        // to finish.
        app.waitUntil(2000) { false }
        assertEquals(1, server.task(baker.id).priority)
        assertEquals(1, localTask(baker.id)?.priority)
        // Alpha 1 confirms the row's priority button is not left at a changed opacity after the
        // refusal.
        assertEquals(1f, row(queue(), "Baker").findViewById<View>(R.id.priorityButton)!!.alpha)
    }

    @Test
    fun queueRowShowsTheUploadProgressThenTheUploadedTask() {
        // This test runs its own S3 server so HeldNetwork can sit in front of it, since the driver
        // starts without one by default.
        val s3 = S3Server.start("dictate-uploads", "t-pro-documents-test")
        // 512 KiB passes before the hold, inside the first part, so the shown progress lands
        // between 1% and 99%.
        val network = HeldNetwork(s3.endpoint(), limit = 512 * 1024)
        // Set before launch so the app is pointed at the relay rather than at S3 directly.
        System.setProperty("dictate.s3.endpoint", network.endpoint)
        try {
            app.launch()
            // a recording whose upload failed, as the uploader leaves it: its queue, stub task and 6 MiB masters (two parts)
            val audio = ByteArray(6 * 1024 * 1024) { it.toByte() }
            // Both masters are named after the queue uuid up-1 and written to the app's files
            // directory.
            listOf("wav", "ogg").forEach { File(RuntimeEnvironment.getApplication().filesDir, "up-1_master.$it").writeBytes(audio) }
            Realm.getDefaultInstance().executeTransaction { realm ->
                realm.copyToRealmOrUpdate(TaskQueue("up-1", user.id, 1, null, null).apply {
                    completed = true
                    uploadStatus = UploadStatus.UPLOAD_ERROR.value
                })
                createOrUpdateStubTask(realm, 1, "up-1", user.id, null, UploadStatus.UPLOAD_ERROR, 3000.0, "", false)
            }
            app.logIn(user.email, launch = false)
            val queue = { fragment<QueueFragment>() }
            val playPause = { rows(queue())[0].findViewById<PlayPauseButton>(R.id.playPause)!! }
            // The button's shown text is private, so reflection reads durationText, which holds
            // Try again, a percentage or the duration.
            val shownText = { PlayPauseButton::class.java.getDeclaredField("durationText").apply { isAccessible = true }.get(playPause()) as String? }
            assertTrue(app.waitUntil(20_000) { rows(queue()).size == 1 && shownText() == "Try again" })
            // Drains the started-service queue so that startedService below finds the intent
            // triggered by the click, not one left from login.
            while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedService != null) Unit

            // "Try again": the upload service sends it; the network holds it within the first part
            playPause().performClick()
            val intent = app.startedService(RecorderUploadService::class.java)!!
            // Robolectric does not start services by itself, so the test builds the upload service
            // with the recorded intent and runs onStartCommand once.
            val upload = Robolectric.buildService(RecorderUploadService::class.java, intent).create().startCommand(0, 1)
            // One or two digits, the first not zero: progress between 1% and 99%, so some but not
            // all bytes have arrived.
            assertTrue(app.waitUntil(30_000) { shownText()?.matches(Regex("[1-9][0-9]?%")) == true })
            assertTrue(playPause().uploadAngleAnimatorRunning)
            // A task on its way up can't be prioritised.
            assertFalse(rows(queue())[0].findViewById<View>(R.id.priorityButton)!!.isEnabled)

            network.open()
            // The duration text replaces the percentage once the task is uploaded and the angle
            // animation has stopped.
            assertTrue(app.waitUntil(30_000) { shownText() == "0:03" && !playPause().uploadAngleAnimatorRunning })
            // Exactly one backend task shows that the retried upload created the task once.
            assertEquals(1, server.tasksOf(user.id).size)
            // Waits up to 20 s without asserting; destroy follows either way.
            app.waitUntil(20_000) { shadowOf(upload.get()).isStoppedBySelf }
            upload.destroy()
        } finally {
            // stop opens the gate first, so no pump thread stays blocked after the test.
            network.stop()
            s3.stop()
        }
    }

    @Test
    fun draftIsDeletedAfterConfirmation() {
        // The app is launched first and the draft written before login, so Home's first list
        // already includes it.
        app.launch()
        // a draft as the recorder saves it: its queue entry and its stub task
        seedQueue("draft-1", UploadStatus.DRAFT)
        app.logIn(user.email, launch = false)
        assertTrue(app.waitUntil(20_000) { app.shown(R.id.viewPager) })
        val drafts = { fragment<DraftFragment>() }
        // The Drafts tab counts its rows, so one draft gives Drafts (1).
        assertTrue(app.waitUntil { rows(drafts()).size == 1 && tabs()[0] == "Drafts (1)" })

        rows(drafts())[0].findViewById<View>(R.id.priorityButton)!!.performClick()
        assertTrue(app.waitUntil { fragment<TaskDraftDialog>()?.view != null })
        app.waitUntil(500) { false }
        clickDialogRow(fragment<TaskDraftDialog>(), 4) // Delete
        assertTrue(app.waitUntil { fragment<DeleteTaskDialog>()?.view != null })
        app.waitUntil(500) { false }
        fragment<DeleteTaskDialog>()!!.requireView().findViewById<View>(R.id.okButton)!!.performClick()

        // The queue entry's absence from Realm is the proof of deletion; the stub task is not
        // checked.
        assertTrue(app.waitUntil { Realm.getDefaultInstance().where(TaskQueue::class.java).equalTo("uuid", "draft-1").findFirst() == null })
        // Removed rows may linger off screen, so the check is that none is shown, plus the counter
        // gone from the tab text.
        assertTrue(app.waitUntil { rows(drafts()).none { it.isShown } && tabs()[0] == "Drafts" })
    }

    @Test
    fun draftPriorityIsSavedLocallyAndShown() {
        app.launch()
        seedQueue("draft-1", UploadStatus.DRAFT)
        app.logIn(user.email, launch = false)
        val drafts = { fragment<DraftFragment>() }
        assertTrue(app.waitUntil(20_000) { rows(drafts()).size == 1 })

        rows(drafts())[0].findViewById<View>(R.id.priorityButton)!!.performClick()
        assertTrue(app.waitUntil { fragment<TaskDraftDialog>()?.view != null })
        app.waitUntil(500) { false }
        clickDialogRow(fragment<TaskDraftDialog>(), 3) // Urgent
        // The priority button keeps its value in a private field, which reflection reads to
        // compare with Priority.URGENT.
        fun shownPriority() = PriorityButton::class.java.getDeclaredField("priority")
            .apply { isAccessible = true }.get(rows(drafts())[0].findViewById(R.id.priorityButton))
        // refresh pulls the app's latest commits into the test thread's Realm before both the
        // queue entry and its task are read.
        val saved = { Realm.getDefaultInstance().let { r -> r.refresh(); getTaskQueue(r, "draft-1")!!.priority to r.where(Task::class.java).equalTo("uuid", "draft-1").findFirst()!!.priority } }
        // Tag 3 yields priority 3 on both records and URGENT on the button.
        assertTrue(app.waitUntil { saved() == 3 to 3 && shownPriority() == Priority.URGENT })
        assertTrue("a draft's priority stays on the device", server.tasksOf(user.id).isEmpty())
    }

    @Test
    fun approvalListsOnlyTasksWaitingForApproval() {
        // wfa and wfsa go to Approval while edit and pending must not, so four tasks yield exactly
        // two rows.
        task("wfa", "Adams"); task("wfsa", "Baker"); task("edit", "Clark"); task("pending", "Dunn")
        launchAndLogIn()
        val approval = { fragment<ApprovalFragment>() }
        assertTrue(app.waitUntil { rows(approval()).size == 2 })
        val shown = titles(approval())
        // The shown titles go into the message, so a failure prints what the list held.
        assertTrue(shown.toString(), shown.any { it.contains("Adams") } && shown.any { it.contains("Baker") })
        assertFalse(shown.toString(), shown.any { it.contains("Clark") || it.contains("Dunn") })
    }

    @Test
    fun checkTasksDeletesTheLocalDataOfADeletedTask() {
        val adams = task("pending", "Adams")
        launchAndLogIn()
        // The local Task exists once the login sync has stored it, before the upload entry is tied
        // to it.
        assertTrue(app.waitUntil { localTask(adams.id) != null })
        // the app's upload entry of that task, as the uploader keeps it once the backend created it
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.copyToRealmOrUpdate(TaskQueue("upload-1", user.id, 1, null, null).apply {
                // idAtServer links this local upload entry to the backend task, so the deletion
                // can find it.
                idAtServer = adams.id
                uploadStatus = UploadStatus.UPLOADED.value
            })
        }
        // Empties the started-service queue so that the DeleteTaskService intent found below comes
        // from this refresh.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedService != null) Unit

        // the task is deleted at the backend; the next sync's checkTasks asks the app to drop it
        adams.status = "deleted"
        app.click(R.id.refreshButton)
        var intent: Intent? = null
        // startedService consumes entries while it searches, so the intent is kept in a variable
        // the first time it turns up.
        assertTrue(app.waitUntil { app.startedService(DeleteTaskService::class.java)?.also { intent = it } != null })
        // The intent lists ids under TasksIdToDelete, and the deleted task's id must be among
        // them.
        assertTrue(intent!!.getIntArrayExtra("TasksIdToDelete")!!.contains(adams.id))

        // The test plays Android's part and runs the service on that intent.
        Robolectric.buildService(DeleteTaskService::class.java, intent).create().startCommand(0, 1)
        assertTrue(app.waitUntil {
            // Both the Task and the upload entry linked to it by idAtServer must be gone.
            localTask(adams.id) == null && Realm.getDefaultInstance().where(TaskQueue::class.java).equalTo("uuid", "upload-1").findFirst() == null
        })
    }

    @Test
    fun playPauseFollowsThePlaybackService() {
        val adams = task("pending", "Adams", duration = 5)
        // The shadow player is given media info for the exact URL the app will play, here 5000 ms
        // long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/files/audio/${adams.id}.mp3"),
            ShadowMediaPlayer.MediaInfo(5000, 0))
        launchAndLogIn()
        val queue = { fragment<QueueFragment>() }
        assertTrue(app.waitUntil { titles(queue()).any { it.contains("Adams") } })
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedService != null) Unit
        // Reads the button's private playPauseStatus, the state it draws.
        fun shownStatus() = PlayPauseButton::class.java.getDeclaredField("playPauseStatus")
            .apply { isAccessible = true }.get(row(queue(), "Adams").findViewById(R.id.playPause))

        row(queue(), "Adams").findViewById<View>(R.id.playPause)!!.performClick()
        val start = app.startedService(PlaybackService::class.java)!!
        assertEquals("StartPlayback", start.action)
        val service = Robolectric.buildService(PlaybackService::class.java, start).create().startCommand(0, 1)
        // Both the Realm Task and the button must report PLAYING, showing the service's state
        // reached the row.
        assertTrue(app.waitUntil { localTask(adams.id)?.playPauseStatus == PlayPauseStatus.PLAYING.value && shownStatus() == PlayPauseStatus.PLAYING })

        row(queue(), "Adams").findViewById<View>(R.id.playPause)!!.performClick()
        val pause = app.startedService(PlaybackService::class.java)!!
        assertEquals("PausePlayback", pause.action)
        // Reuses the same service instance with the pause intent and start id 2, as Android would
        // deliver a second command.
        service.withIntent(pause).startCommand(0, 2)
        assertTrue(app.waitUntil { localTask(adams.id)?.playPauseStatus == PlayPauseStatus.PAUSED.value && shownStatus() == PlayPauseStatus.PAUSED })
    }

    /** Opens the options of the queue's row titled [name] and picks the option at [position]. */
    private fun chooseQueueOption(name: String, position: Int) {
        // Logs in itself, so the test sets up tasks and settings before calling it.
        launchAndLogIn()
        val queue = { fragment<QueueFragment>() }
        assertTrue(app.waitUntil { titles(queue()).any { it.contains(name) } })

        // Tapping the title, not the priority button, opens the options dialog.
        row(queue(), name).findViewById<View>(R.id.titleNumber)!!.performClick()
        assertTrue(app.waitUntil { fragment<QueueTaskDialog>()?.view != null })
        app.waitUntil(500) { false }
        clickDialogRow(fragment<QueueTaskDialog>(), position)
    }

    @Test
    fun queueOptionsMenuOpensTheTasksNotes() {
        val adams = task("pending", "Adams")
        chooseQueueOption("Adams", 0) // Add note
        assertTrue(app.waitUntil { fragment<TaskNotesFragment>()?.view != null })
        // The fragment's taskId argument must be the backend id of the tapped task.
        assertEquals(adams.id, fragment<TaskNotesFragment>()!!.requireArguments().getInt("taskId"))
    }

    @Test
    fun queueOptionsMenuOpensTheTasksAttachments() {
        // Set before login, so the synced settings turn attachments on.
        user.settings.put("taskAttachmentsEnabled", true)
        val adams = task("pending", "Adams")
        chooseQueueOption("Adams", 1) // Add attachment
        assertTrue(app.waitUntil { fragment<TaskAttachmentsFragment>()?.view != null })
        assertEquals(adams.id, fragment<TaskAttachmentsFragment>()!!.requireArguments().getInt("taskId"))
    }

    @Test
    fun queueResetOfAFailedUploadQueuesItAgain() {
        app.launch()
        // an upload that failed, as the uploader leaves it: its queue entry and its stub task
        seedQueue("err-1", UploadStatus.UPLOAD_ERROR)
        app.logIn(user.email, launch = false)
        val queue = { fragment<QueueFragment>() }
        assertTrue(app.waitUntil(20_000) { rows(queue()).size == 1 })

        rows(queue())[0].findViewById<View>(R.id.priorityButton)!!.performClick()
        assertTrue(app.waitUntil { fragment<TaskEditorDialog>()?.view != null })
        app.waitUntil(500) { false }
        clickDialogRow(fragment<TaskEditorDialog>(), 1) // Reset upload
        assertTrue(app.waitUntil {
            // Any status other than UPLOAD_ERROR counts; the test does not pin which one the reset
            // chooses.
            Realm.getDefaultInstance().where(TaskQueue::class.java).equalTo("uuid", "err-1").findFirst()?.uploadStatus != UploadStatus.UPLOAD_ERROR.value
        })
    }

    @Test
    fun draftOpensInTheRecorder() {
        app.launch()
        seedQueue("draft-1", UploadStatus.DRAFT)
        app.logIn(user.email, launch = false)
        val drafts = { fragment<DraftFragment>() }
        assertTrue(app.waitUntil(20_000) { rows(drafts()).size == 1 })

        // Android's part: the recorder binds its service and starts it with its actions
        val context = RuntimeEnvironment.getApplication()
        // Built and bound by hand before the click, so the recorder finds the service when it
        // binds.
        val controller = Robolectric.buildService(RecorderService::class.java).create()
        val service = controller.get()
        shadowOf(context).setComponentNameAndServiceForBindService(
            ComponentName(context, RecorderService::class.java), service.onBind(Intent(context, RecorderService::class.java)))
        // Pulls every RecorderService intent the app has started and passes each to
        // onStartCommand, always with start id 1.
        fun deliver() = generateSequence { app.startedService(RecorderService::class.java) }.forEach { service.onStartCommand(it, 0, 1) }
        // Registered before the recorder opens, so its timeline gets a surface when its view is
        // created.
        app.createTimelineSurfaces()

        rows(drafts())[0].findViewById<View>(R.id.titleNumber)!!.performClick()
        // Delivers service commands on each poll until the recorder reports ready.
        assertTrue(app.waitUntil { deliver(); fragment<RecorderFragment>()?.ready() == true })
        // The uuid must reach the recorder both as an argument and as its own property.
        assertEquals("draft-1", fragment<RecorderFragment>()!!.requireArguments().getString("uuid"))
        assertEquals("draft-1", fragment<RecorderFragment>()!!.uuid)

        // the user backs out: the recorder leaves, the service stops itself and Android destroys it
        app.activity.onBackPressed()
        assertTrue(app.waitUntil { deliver(); fragment<RecorderFragment>() == null && app.shown(R.id.viewPager) })
        // The service has stopped itself once the recorder left, as Robolectric's shadow shows.
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Destroying the service is the test's job, and only after that is its receiver expected
        // to be gone.
        controller.destroy()
        // The destroyed service hears no more phone calls.
        assertTrue(shadowOf(context).registeredReceivers.none { it.broadcastReceiver is support.EventBridge })
    }

    @Test
    fun approvalOpensATasksDetail() {
        val adams = task("wfa", "Adams")
        launchAndLogIn()
        // Selects the Approval tab, index 2, so its list is created and filled.
        app.view<TabLayout>(R.id.tabLayout)!!.getTabAt(2)!!.select()
        val approval = { fragment<ApprovalFragment>() }
        assertTrue(app.waitUntil(20_000) { titles(approval()).any { it.contains("Adams") } })

        row(approval(), "Adams").findViewById<View>(R.id.titleNumber)!!.performClick()
        assertTrue(app.waitUntil { fragment<TaskDetailFragment>()?.view != null })
        fragment<TaskDetailFragment>()!!.requireArguments().let {
            assertEquals(adams.id, it.getInt("taskId"))
            // The detail must be told it was opened from Approval.
            assertTrue(it.getBoolean("openedFromApproval"))
        }
    }

    @Test
    fun aDraftIsSentMixedThenUploaded() {
        // An S3 server of this test's own, since the driver started without one.
        val s3 = S3Server.start("dictate-uploads", "t-pro-documents-test")
        System.setProperty("dictate.s3.endpoint", s3.endpoint())
        try {
            app.launch()
            // drafts as the recorder saves them: an older empty one, and one with one second of a 48 kHz layer
            val layer = File(RuntimeEnvironment.getApplication().filesDir, "send-1_0.pcm").apply { writeBytes(ByteArray(96_000) { (it % 50).toByte() }) }
            Realm.getDefaultInstance().executeTransaction { realm ->
                realm.copyToRealmOrUpdate(TaskQueue("draft-0", user.id, 1, null, null).apply { uploadStatus = UploadStatus.DRAFT.value })
                // A creation time at the epoch makes this draft the older one, so send-1 sorts
                // first.
                createOrUpdateStubTask(realm, 1, "draft-0", user.id, null, UploadStatus.DRAFT, 0.0, "", false)!!.createdAt = java.util.Date(0)
                realm.copyToRealmOrUpdate(TaskQueue("send-1", user.id, 1, null, null).apply {
                    uploadStatus = UploadStatus.DRAFT.value
                    audioSampleRate = 48_000
                    // The layer spans 0 to 1000 and points at the PCM file written above.
                    layers.add(Layer(0, 0, 1000, layer.path, AudioRecordingState.RECORDING_MODE.value))
                })
                createOrUpdateStubTask(realm, 1, "send-1", user.id, null, UploadStatus.DRAFT, 1000.0, "", false)
            }
            app.logIn(user.email, launch = false)
            val drafts = { fragment<DraftFragment>() }
            assertTrue(app.waitUntil(20_000) { rows(drafts()).size == 2 })
            // Clears services started during login, so the upload intent found below is the one
            // the Send triggers.
            while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedService != null) Unit

            assertEquals("send-1", drafts()!!.presenter!!.getTask(0)!!.uuid) // the newer draft is the first row
            rows(drafts())[0].findViewById<View>(R.id.priorityButton)!!.performClick()
            assertTrue(app.waitUntil { fragment<TaskDraftDialog>()?.view != null })
            app.waitUntil(500) { false }
            clickDialogRow(fragment<TaskDraftDialog>(), 5) // Send

            // the mix ends with the upload service asked to add the draft
            var intent: Intent? = null
            // Mixing runs before the upload is requested, hence the 30 s wait. The intent is kept
            // because startedService consumes entries.
            assertTrue(app.waitUntil(30_000) { app.startedService(RecorderUploadService::class.java)?.also { intent = it } != null })
            assertEquals("send-1", intent!!.getStringExtra("uuid"))
            val upload = Robolectric.buildService(RecorderUploadService::class.java, intent).create().startCommand(0, 1)

            val stored = { Realm.getDefaultInstance().let { r -> r.refresh(); r.copyFromRealm(getTaskQueue(r, "send-1")!!) } }
            // Waits for both the backend id stored locally and the opus object in the uploads
            // bucket under original/ plus the stored file name.
            assertTrue(app.waitUntil(30_000) { stored().idAtServer > 0 && s3.`object`("dictate-uploads", "original/${stored().fileName}.opus") != null })
            // Only the sent draft reaches the backend; the empty older draft is not uploaded.
            assertEquals(listOf(stored().idAtServer), server.tasksOf(user.id).map { it.id })
            // OggS is the Ogg page signature, so the stored object is an Ogg stream.
            assertEquals("OggS", String(s3.`object`("dictate-uploads", "original/${stored().fileName}.opus")!!, 0, 4))
            // the upload is done: the service stops itself and Android destroys it
            assertTrue(app.waitUntil(20_000) { shadowOf(upload.get()).isStoppedBySelf })
            upload.destroy()
        } finally {
            // Stopped in finally so a failed assertion leaves no server running.
            s3.stop()
        }
    }
}
