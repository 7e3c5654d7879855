/*
 * Drives the task screens end to end under Robolectric: each test seeds users, tasks, comments,
 * attachments or files on app.server, logs in through AppDriver and walks the real UI to the
 * screen under test. The helpers poll with app.waitUntil and re-query fragments and views on every
 * poll, because screens are replaced as navigation moves. Most tests first call seedTask, which
 * sets user; openDetail and the other paths need that user to log in. Assertions check both sides:
 * what the screen shows, and how the server records changed after the app's requests.
 */
package com.garmevex.dictate

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Parcelable
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.approval.ApprovalFragment
import backend.Records
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService
import com.garmevex.dictate.ui.dialog.AddTaskNoteDialog
import com.garmevex.dictate.ui.dialog.ConfirmApproveRejectDialog
import com.garmevex.dictate.ui.dialog.RejectDocumentDialog
import com.garmevex.dictate.ui.dialog.SendBackDocumentDialog
import com.garmevex.dictate.ui.dialog.WarningDialog
import com.garmevex.dictate.ui.fragment.CalendarFragment
import com.garmevex.dictate.ui.fragment.ImageViewerFragment
import com.garmevex.dictate.ui.fragment.PDFViewerFragment
import com.garmevex.dictate.ui.fragment.settings.UserManualListFragment
import com.garmevex.dictate.ui.fragment.task.TaskAttachmentsFragment
import com.garmevex.dictate.ui.fragment.task.TaskDetailFragment
import com.garmevex.dictate.ui.fragment.task.TaskEditorFragment
import com.garmevex.dictate.ui.fragment.task.TaskHistoryFragment
import com.garmevex.dictate.ui.fragment.task.TaskNotesFragment
import com.garmevex.speech.write.R
import com.google.android.material.tabs.TabLayout
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import io.tpro.views.custom.CustomRichEditor
import io.tpro.views.custom.PlayPauseButton
import java.io.File
import java.time.Duration
import java.util.Base64
import java.util.Date
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The task screens, each reached from the program's start: log in, then go where a user goes. */
@RunWith(RobolectricTestRunner::class)
class TaskJobsTest {

    /**
     * TestName fills in methodName only when each test starts, which is after the class is built.
     * That is why app is lazy: its withS3 choice reads the name on first use, and only tests whose
     * names start with aPickedFile get S3.
     */
    @get:Rule
    val test = TestName()

    /** The attachment uploads also need the S3 stand-in. */
    private val app by lazy { AppDriver(withS3 = test.methodName.startsWith("aPickedFile")) }
    /**
     * Set by seedTask. Every helper that logs in or adds server records reads it, so seedTask must
     * run first in each test.
     */
    private lateinit var user: Records.User

    /**
     * Runs after every test, so app is created here even in a test that never used it.
     */
    @After
    fun stop() = app.stop()

    // ---------------------------------------------------------------- the way there

    /** A user who has passed the first-login steps, with a task waiting for approval. */
    private fun seedTask(): Records.Task {
        // The first-login steps are handled inside addUser; tests log in with this email.
        user = app.addUser("doc@example.com")
        // The status is wfa, which puts the task in the approval tab that openDetail opens.
        return app.server.addTask(user.id, "wfa").apply {
            // The detail and list rows show the subject's name. openDetail picks rows by last
            // name, so Lee is its default.
            mergeFields["subject_first_name"] = "Ann"
            mergeFields["subject_last_name"] = "Lee"
            // The transcription field holds HTML markup. theDetailPreviewsTheTranscription and the
            // editor test look for this exact text in the WebView.
            fields["findings"] = "<b>Lungs clear</b>"
        }
    }

    /** The placeholder layouts give the lists no height (wrap_content in a wrap_content pager): lay the list out as a phone screen would. */
    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        // Lays the list out again only when it has no height, or when it has fewer child views
        // than adapter items. A list that is already laid out keeps its layout, so scrolling or
        // bound rows are not reset on every poll.
        if (height == 0 || childCount < (adapter?.itemCount ?: 0)) {
            // Both specs are EXACTLY 320 by 640 px. With that fixed size the RecyclerView can bind
            // as many rows as fit, without depending on its parent's wrap_content.
            measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
            layout(0, 0, 320, 640)
        }
    }

    /**
     * Resumed with a view: a fragment left on the back stack, or one that is paused under a
     * dialog, does not count. So this finds the screen the user currently sees.
     */
    private inline fun <reified T : Fragment> shownFragment(): T? =
        app.fragments().filterIsInstance<T>().firstOrNull { it.isResumed && it.view != null }

    /**
     * Polls until such a fragment appears and fails with the class name if it never does. It
     * queries again for the return value, since the instance may have changed between polls.
     */
    private inline fun <reified T : Fragment> awaitFragment(): T {
        assertTrue("${T::class.simpleName} shown", app.waitUntil { shownFragment<T>() != null })
        return shownFragment<T>()!!
    }

    private fun click(fragment: Fragment, id: Int) {
        // The view is looked up fresh on each click, and a missing id fails at once with a
        // NullPointerException.
        fragment.requireView().findViewById<View>(id)!!.performClick()
        // The condition never holds, so this only waits out the 300 ms limit. That gives the
        // click's navigation and dialogs time to settle before the caller looks for them.
        app.waitUntil(300) { false }
    }

    /** Approval tab -> the task -> its detail, with the transcription loaded. */
    private fun openDetail(name: String = "Lee"): TaskDetailFragment {
        // Logs in again on every call, including after a back press from an earlier detail.
        app.logIn(user.email)
        // Three tabs are the sign that the home screen has loaded. The first login can be slow,
        // hence the 20 s limit.
        assertTrue("home shows", app.waitUntil(20_000) { app.view<TabLayout>(R.id.tabLayout)?.tabCount == 3 })
        // Tab index 2 holds ApprovalFragment, where tasks with status wfa are listed.
        app.view<TabLayout>(R.id.tabLayout)!!.getTabAt(2)!!.select()
        // A lambda, so every poll finds the list of the ApprovalFragment that is resumed at that
        // moment.
        val list = { shownFragment<ApprovalFragment>()?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // laidOut is applied inside the poll because rows only exist as children once the list has
        // a size.
        assertTrue("the task is listed", app.waitUntil { (list()?.let(::laidOut)?.childCount ?: 0) > 0 })
        // Picks the first row whose titleNumber contains name. A list with two tasks, say Lee and
        // Moss, resolves to the one asked for.
        val row = (0 until list()!!.childCount).map { list()!!.getChildAt(it) }.first { it.findViewById<TextView>(R.id.titleNumber)?.text?.contains(name) == true }
        // The click goes to titleNumber itself, since that view is what opens the detail.
        row.findViewById<View>(R.id.titleNumber)!!.performClick()
        val detail = awaitFragment<TaskDetailFragment>()
        // The result is not asserted: callers that need the HTML check it themselves.
        app.waitUntil { detailHtml(detail).isNotEmpty() }
        return detail
    }

    private fun detailHtml(detail: TaskDetailFragment): String {
        // Prefers the last loadDataWithBaseURL content and falls back to the last loadData. If the
        // WebView has been given neither, it returns an empty string, which openDetail waits past.
        val data = shadowOf(detail.requireView().findViewById<WebView>(R.id.documentWebView)).lastLoadDataWithBaseURL
            ?.data ?: shadowOf(detail.requireView().findViewById<WebView>(R.id.documentWebView)).lastLoadData?.data ?: return ""
        // The HTML may arrive base64-encoded. If decoding throws, the raw data is returned
        // unchanged, so callers can use contains on either form.
        return runCatching { String(Base64.getMimeDecoder().decode(data)) }.getOrDefault(data)
    }

    /**
     * Resolves the string resource in the activity's locale and waits for that exact text among
     * all texts on the screen.
     */
    private fun snackbarShows(text: Int) = app.waitUntil { app.activity.getString(text) in app.shownTexts() }

    // ---------------------------------------------------------------- 1 detail, 2 approve / reject / send back

    @Test
    fun theDetailPreviewsTheTranscription() {
        seedTask()
        val detail = openDetail()
        // The first argument is the assertion message, so a failure prints the whole HTML that was
        // loaded.
        assertTrue(detailHtml(detail), detailHtml(detail).contains("<b>Lungs clear</b>"))
    }

    /** Sends the task of [name] back from its detail: the reject dialog's send back, then [reason]. */
    private fun sendBack(name: String, reason: String, detail: TaskDetailFragment = openDetail(name)) {
        // Send back has no button on the detail; it is only reached through the reject dialog.
        click(detail, R.id.rejectButton)
        // Both the reject dialog and SendBackDocumentDialog use the id sendBackButton. Each click
        // finds it inside its own fragment's view.
        click(awaitFragment<RejectDocumentDialog>(), R.id.sendBackButton)
        val dialog = awaitFragment<SendBackDocumentDialog>()
        dialog.requireView().findViewById<EditText>(R.id.reasonTextInputEditText)!!.setText(reason)
        // Whether the send back succeeds is left to the caller's assertions.
        click(dialog, R.id.sendBackButton)
    }

    @Test
    fun approveSendBackAndRejectPutTheActionAndRefresh() {
        // Three wfa tasks are used across the three actions, each found by last name: Lee, Moss
        // and Park.
        val approved = seedTask()
        val sentBack = app.server.addTask(user.id, "wfa").apply { mergeFields["subject_last_name"] = "Moss" }

        // openDetail with no argument opens Lee.
        click(openDetail(), R.id.approveButton)
        // Approval needs a confirmation, and its positive button has the id approveButton.
        click(awaitFragment<ConfirmApproveRejectDialog>(), R.id.approveButton)
        assertTrue(snackbarShows(R.string.task_was_approved))
        // status is read from the server record the app's request changed. completed is what an
        // approval leaves.
        assertEquals("completed", approved.status)

        // The back press returns to the list before the next openDetail.
        app.activity.onBackPressedDispatcher.onBackPressed()
        sendBack("Moss", "Wrong patient")
        assertTrue(snackbarShows(R.string.send_back_sent))
        // A send back sets status edit and stores the reason as the task's only comment.
        assertEquals("edit", sentBack.status)
        assertEquals(listOf("Wrong patient"), app.server.commentsOf(sentBack.id).map { it.text })

        // Reject: the reject dialog's reject, then its confirmation.
        val rejected = app.server.addTask(user.id, "wfa").apply { mergeFields["subject_last_name"] = "Park" }
        app.activity.onBackPressedDispatcher.onBackPressed()
        // The reject flow goes through the same confirmation dialog as approval, and the positive
        // button is again approveButton.
        click(openDetail("Park"), R.id.rejectButton)
        click(awaitFragment<RejectDocumentDialog>(), R.id.rejectButton)
        click(awaitFragment<ConfirmApproveRejectDialog>(), R.id.approveButton)
        // A rejection shows the task_was_deleted text, while the record's status becomes rejected.
        assertTrue(snackbarShows(R.string.task_was_deleted))
        assertEquals("rejected", rejected.status)
    }

    @Test
    fun aBlankSendBackReasonSendsTheTaskBackWithoutANote() {
        val task = seedTask()
        // A reason of only spaces counts as blank.
        sendBack("Lee", "   ")
        assertTrue(snackbarShows(R.string.send_back_sent))
        assertEquals("edit", task.status)
        // The task is still sent back, but no comment is created from a blank reason.
        assertTrue(app.server.commentsOf(task.id).isEmpty())
    }

    @Test
    fun aSendBackWhoseRefreshFailsIsStillShownAsSent() {
        val task = seedTask()
        // The detail is opened before the refusal starts, because openDetail itself needs the task
        // list to load.
        val detail = openDetail()
        // Only this GET is refused, and only inside use: closing the returned handle ends the
        // refusal. So the send back's own request goes through, while the list refresh that
        // follows fails.
        app.server.refuse("GET", "/api/mobile/tasks/getAuthorTasks").use {
            sendBack("Lee", "Wrong patient", detail)
            // The sent message is expected even though the refresh failed.
            assertTrue(snackbarShows(R.string.send_back_sent))
        }
        // The server record shows the send back took effect.
        assertEquals("edit", task.status)
    }

    @Test
    fun approvingATaskTheServerNoLongerHas() {
        val task = seedTask()
        val detail = openDetail()
        // Changes the server record after the detail has loaded, so the app still shows the task
        // as waiting for approval.
        task.status = "deleted"
        click(detail, R.id.approveButton)
        click(awaitFragment<ConfirmApproveRejectDialog>(), R.id.approveButton)
        val warning = awaitFragment<WarningDialog>()
        // The warning's text is read from its own view only, so texts on the screen behind it do
        // not match.
        assertTrue(app.shownTexts(warning.requireView()).contains("The task is not waiting for approval"))
        // The approval must not overwrite deleted.
        assertEquals("deleted", task.status)
        // The saved state handle is taken before OK is tapped, while the warning still has a back
        // stack entry to look up from. WarningDialog reports its result there under
        // WarningDialog.TAG.
        val result = androidx.navigation.fragment.NavHostFragment.findNavController(warning).previousBackStackEntry!!.savedStateHandle
        click(warning, R.id.okButton)
        // Confirmed is what the OK button is expected to post.
        assertEquals(WarningDialog.Companion.Action.Confirmed, result.get<Any>(WarningDialog.TAG))
    }

    // ---------------------------------------------------------------- 3 editor

    @Test
    fun theEditorPutsTheEditedFieldsAndTheDetailShowsThem() {
        val task = seedTask()
        val detail = openDetail()
        // The edit button can appear after the detail does, so the test waits until it is shown.
        assertTrue(app.waitUntil { detail.requireView().findViewById<View>(R.id.editFabButton)!!.isShown })
        click(detail, R.id.editFabButton)
        val editor = awaitFragment<TaskEditorFragment>()
        val list = editor.requireView().findViewById<RecyclerView>(R.id.taskEditorRecyclerView)!!
        // Editor rows only exist once the list has been laid out.
        assertTrue(app.waitUntil { laidOut(list).childCount > 0 })
        // The user touches the field's editor and types: the editor page reports its HTML through its re-callback URL.
        val field = list.getChildAt(0).findViewById<CustomRichEditor>(R.id.contentRichEditor)!!
        // The touch comes before the content callback, as it would for a user about to type into
        // the field.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The field's WebViewClient takes the re-callback URL as the editor's new content. The
        // HTML is URI-encoded so that markup, commas and spaces survive inside the URL.
        shadowOf(field).webViewClient.shouldOverrideUrlLoading(field, "re-callback://" + Uri.encode("<b>Lungs clear</b>, heart normal"))
        // Saving sends the edited fields to the server.
        click(editor, R.id.saveButton)

        // The server record holds exactly the HTML that was reported from the page.
        assertTrue(app.waitUntil { task.fields["findings"] == "<b>Lungs clear</b>, heart normal" })
        // After saving, the app returns to a detail, which must load the new text. Both the
        // fragment and its HTML are looked up again on each poll.
        assertTrue(app.waitUntil { shownFragment<TaskDetailFragment>() != null && "heart normal" in detailHtml(shownFragment<TaskDetailFragment>()!!) })
    }

    // ---------------------------------------------------------------- 4 notes, 5 history, 6 attachments

    private fun listTexts(fragment: Fragment?, id: Int): List<String> =
        fragment?.view?.findViewById<RecyclerView>(id)?.let { app.shownTexts(laidOut(it)) } ?: emptyList()

    /**
     * A comment created on the server before the screen opens checks that the notes list loads
     * existing comments.
     */
    @Test
    fun notesListTheTasksCommentsAndAddOne() {
        val task = seedTask()
        app.server.addComment(task.id, user.id, "Call the patient")
        click(openDetail(), R.id.notesButton)
        val notes = { shownFragment<TaskNotesFragment>() }
        assertTrue(app.waitUntil { "Call the patient" in listTexts(notes(), R.id.taskNotesRecyclerView) })

        // With a note already present, the add dialog opens only on the add button. Compare
        // aNoteTheBackendRefusesIsKeptAsADraftAndSentOnTryAgain, where it opens by itself.
        click(notes()!!, R.id.addNotesButton)
        val add = awaitFragment<AddTaskNoteDialog>()
        add.requireView().findViewById<EditText>(R.id.taskNotesEditText)!!.setText("Checked twice")
        click(add, R.id.saveButton)
        // The server has the note before the list is checked, so the shown row comes from a sent
        // comment.
        assertTrue(app.waitUntil { app.server.commentsOf(task.id).any { it.text == "Checked twice" } })
        assertTrue(app.waitUntil { "Checked twice" in listTexts(notes(), R.id.taskNotesRecyclerView) })
    }

    @Test
    fun twoNotesSentOneRightAfterTheOtherBothReachTheTask() {
        val task = seedTask()
        app.server.addComment(task.id, user.id, "Call the patient")
        click(openDetail(), R.id.notesButton)
        val notes = { shownFragment<TaskNotesFragment>() }
        assertTrue(app.waitUntil { "Call the patient" in listTexts(notes(), R.id.taskNotesRecyclerView) })
        // Calls the presenter twice with no wait in between, so the second send starts while the
        // first may still be in flight.
        notes()!!.taskNotesPresenter.sendTaskNote("First")
        notes()!!.taskNotesPresenter.sendTaskNote("Second")
        // Three comments: the seeded one plus both new ones. If one send replaced or dropped the
        // other, the count would stay at 2.
        assertTrue(app.waitUntil { app.server.commentsOf(task.id).size == 3 })
        // Sorted, because the order of arrival is not fixed. The three texts happen to sort as
        // Call the patient, First, Second.
        assertEquals(listOf("Call the patient", "First", "Second"), app.server.commentsOf(task.id).map { it.text }.sorted())
    }

    @Test
    fun aNoteTheBackendRefusesIsKeptAsADraftAndSentOnTryAgain() {
        val task = seedTask()
        // The handle keeps comment POSTs refused until close is called further down.
        val down = app.server.refuse("POST", "/api/mobile/comments")
        click(openDetail(), R.id.notesButton)
        val notes = { shownFragment<TaskNotesFragment>() }
        val shown = { listTexts(notes(), R.id.taskNotesRecyclerView) }
        // The task has no notes yet: the notes screen opens the add dialog by itself.
        val add = awaitFragment<AddTaskNoteDialog>()
        add.requireView().findViewById<EditText>(R.id.taskNotesEditText)!!.setText("Checked twice")
        click(add, R.id.saveButton)

        // Shown as sending while the request retries (six times, 5 s apart), then offered again once they are spent.
        assertTrue(app.waitUntil { shown().containsAll(listOf("Checked twice", "Sending")) })
        // Six retries 5 s apart take about 30 s, so the 60 s limit leaves room for Try again to
        // appear.
        assertTrue(app.waitUntil(60_000) { "Try again" in shown() })
        // The draft outlives the screen: reopened, the notes list it from the local store.
        app.activity.onBackPressedDispatcher.onBackPressed()
        // Back from the notes to the detail, then into the notes again, so the list is rebuilt
        // from scratch.
        click(awaitFragment<TaskDetailFragment>(), R.id.notesButton)
        // The dialog opens again because the server still has no comment for the task. Backing out
        // of it leaves the notes list on screen.
        awaitFragment<AddTaskNoteDialog>().requireDialog().onBackPressed() // the task still has no sent note
        assertTrue(app.waitUntil { shownFragment<AddTaskNoteDialog>() == null })
        assertTrue(app.waitUntil { shown().containsAll(listOf("Checked twice", "Try again")) })
        // Nothing has reached the server while the refusal was on.
        assertTrue(app.server.commentsOf(task.id).isEmpty())

        // Ends the refusal, so the retry triggered by the tap below can succeed.
        down.close()
        // Only the row showing Try again is tapped, because the draft row itself carries the retry
        // action.
        val list = laidOut(notes()!!.requireView().findViewById(R.id.taskNotesRecyclerView)!!)
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Try again" in app.shownTexts(it) }.performClick()
        // Exactly one comment reaches the server: the draft is sent once, not once per earlier
        // attempt.
        assertTrue(app.waitUntil { app.server.commentsOf(task.id).map { it.text } == listOf("Checked twice") })
        // Once it is sent, the row shows the note and neither status text.
        assertTrue(app.waitUntil { "Checked twice" in shown() && "Try again" !in shown() && "Sending" !in shown() })
    }

    @Test
    fun historySearchesAllTasks() {
        seedTask()
        // A completed task next to the wfa task from seedTask. The history lists both, so it is
        // not limited to one status.
        app.server.addTask(user.id, "completed").apply { mergeFields["subject_last_name"] = "Moss" }
        app.logIn(user.email)
        assertTrue("home shows", app.waitUntil(20_000) { app.view<TabLayout>(R.id.tabLayout)?.tabCount == 3 })
        app.click(R.id.taskHistoryButton)
        val history = { shownFragment<TaskHistoryFragment>() }
        // Both names must show before searching, so the narrowing below is caused by the search.
        assertTrue(app.waitUntil { listTexts(history(), R.id.taskHistoryRecyclerView).let { t -> t.any { "Moss" in it } && t.any { "Lee" in it } } })

        // The query is lower case while the name is Moss, so the search is expected to match
        // without regard to case.
        history()!!.requireView().findViewById<EditText>(R.id.searchEditText)!!.setText("moss")
        click(history()!!, R.id.searchButton)
        // The test waits for Lee to disappear, then checks that Moss is still listed.
        assertTrue(app.waitUntil { listTexts(history(), R.id.taskHistoryRecyclerView).none { "Lee" in it } })
        assertTrue(listTexts(history(), R.id.taskHistoryRecyclerView).any { "Moss" in it })
    }

    @Test
    fun theCalendarsDateRangeNarrowsTheHistoryAndARowOpensItsDetail() {
        // Lee's task is dated 10 days ago, and Moss's task below keeps the current time.
        seedTask().createdAt = Date(System.currentTimeMillis() - Duration.ofDays(10).toMillis())
        app.server.addTask(user.id, "completed").apply { mergeFields["subject_last_name"] = "Moss" }
        app.logIn(user.email)
        assertTrue("home shows", app.waitUntil(20_000) { app.view<TabLayout>(R.id.tabLayout)?.tabCount == 3 })
        app.click(R.id.taskHistoryButton)
        val history = { shownFragment<TaskHistoryFragment>() }
        assertTrue(app.waitUntil { listTexts(history(), R.id.taskHistoryRecyclerView).any { "Moss" in it } })

        click(history()!!, R.id.calendarButton)
        val calendar = awaitFragment<CalendarFragment>()
        // The MaterialCalendarView is taken as the first child of calendarViewContainer, and the
        // cast gives null until it is there.
        val days = { calendar.view?.findViewById<ViewGroup>(R.id.calendarViewContainer)?.getChildAt(0) as? MaterialCalendarView }
        assertTrue(app.waitUntil { days() != null })
        // day(n) is the calendar day n days before now.
        val day = { ago: Long -> CalendarDay.from(Date(System.currentTimeMillis() - Duration.ofDays(ago).toMillis())) }
        // A range from 12 to 8 days ago takes in Lee's date, 10 days back, and leaves out Moss's,
        // dated today.
        days()!!.selectRange(day(12), day(8))
        click(calendar, R.id.calendarCompleteButton)
        // The history must show Lee and not Moss after the calendar returns.
        assertTrue(app.waitUntil { listTexts(history(), R.id.taskHistoryRecyclerView).let { t -> t.any { "Lee" in it } && t.none { "Moss" in it } } })

        val list = laidOut(history()!!.requireView().findViewById(R.id.taskHistoryRecyclerView)!!)
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleNumber) }.first { it?.text?.contains("Lee") == true }!!.performClick()
        val detail = awaitFragment<TaskDetailFragment>()
        assertTrue(app.waitUntil { "Lungs clear" in detailHtml(detail) })
    }

    @Test
    fun anImageAttachmentDownloadsIntoTheViewerAndAFailedDownloadDoesNot() {
        val task = seedTask()
        app.server.addAttachment(task.id, "scan.png", byteArrayOf(1, 2, 3))
        // Setting content to null leaves this attachment with a name but no file on the server, so
        // its download fails.
        app.server.addAttachment(task.id, "lost.png", byteArrayOf(4)).content = null
        click(openDetail(), R.id.attachmentsButton)
        val attachments = { shownFragment<TaskAttachmentsFragment>() }
        // Looks the row up again on each call, since the list's children are rebound as it
        // changes.
        fun row(name: String) = attachments()!!.requireView().findViewById<RecyclerView>(R.id.attachmentsRecyclerView)!!.let { r ->
            (0 until laidOut(r).childCount).map { r.getChildAt(it) }.first { app.shownTexts(it).any { t -> name in t } } }
        // Waits for lost, one of the two rows, before any tap.
        assertTrue(app.waitUntil { listTexts(attachments(), R.id.attachmentsRecyclerView).any { "lost" in it } })

        row("lost").findViewById<View>(R.id.fileNameTextView)!!.performClick()
        // the server has no file for it: an error dialog, no viewer
        val error = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { app.shownTexts(it) } ?: emptyList() }
        // A failed download shows the task_attachment_quarantine message.
        assertTrue(app.waitUntil { app.activity.getString(R.string.task_attachment_quarantine) in error() })
        // No viewer is opened for the failed file.
        assertTrue(shownFragment<ImageViewerFragment>() == null)
        // The error dialog is closed before scan is tapped.
        ShadowDialog.getLatestDialog().dismiss()
        row("scan").findViewById<View>(R.id.fileNameTextView)!!.performClick()
        // scan has content, so it downloads and opens ImageViewerFragment.
        assertTrue(app.waitUntil { shownFragment<ImageViewerFragment>() != null })
    }

    // ---------------------------------------------------------------- 6 attachments: add, upload, include, delete

    private fun attachmentRow(name: String): View? =
        shownFragment<TaskAttachmentsFragment>()?.view?.findViewById<RecyclerView>(R.id.attachmentsRecyclerView)?.let { r ->
            (0 until laidOut(r).childCount).map { r.getChildAt(it) }.firstOrNull { app.shownTexts(it).any { t -> name in t } } }

    /** Add -> the file picker hands back [file] -> the upload service the fragment starts runs. */
    private fun pick(file: File) {
        // The fragment is awaited first, since a click may follow straight after a navigation.
        click(awaitFragment<TaskAttachmentsFragment>(), R.id.addAttachmentButton)
        // Takes the activity the tap started for a result, and checks that it is a chooser.
        val picker = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        // Hands back the file's Uri as a successful pick, as a file picker would.
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Robolectric only records services started with startService and does not run them. This
        // finds the intent the fragment sent.
        val upload = app.startedService(TaskAttachmentUploadService::class.java)!!
        // Builds the upload service with that same intent and runs it once by hand.
        Robolectric.buildService(TaskAttachmentUploadService::class.java, upload).create().startCommand(0, 1)
    }

    private fun chooseOption(row: View, option: Int) {
        // The attachment options open on a long press of the file name.
        row.findViewById<View>(R.id.fileNameTextView)!!.performLongClick()
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        // Finds the option by its shown text in the current locale, not by position, so the order
        // of the options does not matter.
        val index = (0 until options.listView.adapter.count).first { options.listView.adapter.getItem(it) == app.activity.getString(option) }
        // performItemClick with a null view is enough here: only the index is used to pick the
        // option.
        options.listView.performItemClick(null, index, 0)
    }

    @Test
    fun aPickedFileUploadsToS3AndIsIncludedAndDeleted() {
        val task = seedTask()
        // A file in the app's cache directory, so its file Uri can be read by the upload.
        val report = File(RuntimeEnvironment.getApplication().cacheDir, "report.pdf").apply { writeBytes("%PDF-1.4 findings".toByteArray()) }
        click(openDetail(), R.id.attachmentsButton)
        pick(report)

        // The upload registers the attachment on the server.
        assertTrue(app.waitUntil { app.server.attachmentsOf(task.id).size == 1 })
        val stored = app.server.attachmentsOf(task.id).single()
        // The name is the picked file's name. fileName is the separate key under which the bytes
        // are stored.
        assertEquals("report.pdf", stored.name)
        // The file's bytes are stored in S3 under attachments/ plus fileName, in the bucket named
        // here.
        assertTrue(app.waitUntil { app.s3!!.`object`("t-pro-documents-test", "attachments/${stored.fileName}") != null })
        // The stored object must match the file byte for byte.
        assertArrayEquals(report.readBytes(), app.s3!!.`object`("t-pro-documents-test", "attachments/${stored.fileName}"))
        assertTrue(app.waitUntil { attachmentRow("report") != null })

        // Include toggles the record's include flag on the server.
        chooseOption(attachmentRow("report")!!, R.string.include)
        assertTrue(app.waitUntil { stored.include })
        // Delete removes the record; when no attachments are left the empty-list text shows.
        chooseOption(attachmentRow("report")!!, R.string.delete)
        assertTrue(app.waitUntil { app.server.attachmentsOf(task.id).isEmpty() })
        // The shown texts are joined, because the empty-list text may be part of a longer text.
        assertTrue(app.waitUntil { app.activity.getString(R.string.no_attachment_found) in app.shownTexts().joinToString() })
    }

    @Test
    fun aPickedFileTheServerAlreadyHasByMd5IsNotSentToS3Again() {
        val task = seedTask()
        // The copy uses the same four bytes as scan, so both files have the same MD5.
        val scan = byteArrayOf(7, 7, 7, 7)
        app.server.addAttachment(task.id, "scan.png", scan)
        val copy = File(RuntimeEnvironment.getApplication().cacheDir, "copy.png").apply { writeBytes(scan) }
        click(openDetail(), R.id.attachmentsButton)
        // The existing attachment must be listed before the pick, so the app has the server's list
        // when it uploads.
        assertTrue(app.waitUntil { attachmentRow("scan") != null })
        pick(copy)

        assertTrue(app.waitUntil { attachmentRow("copy") != null })
        val stored = app.server.attachmentsOf(task.id).single { it.name == "copy.png" }
        // The new record still ends up with the bytes of the existing file.
        assertArrayEquals(scan, stored.content)
        // Nothing is written to S3 under the new record's key, since the server already had the
        // content.
        assertNull(app.s3!!.`object`("t-pro-documents-test", "attachments/${stored.fileName}"))
    }

    // ---------------------------------------------------------------- 7 the PDF viewer

    /** Taps the row showing [text]: its nearest clickable ancestor. */
    private fun tap(text: String) {
        // Searches the whole view tree depth first for a shown TextView whose text is exactly
        // text, not a part of it.
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // app.root is searched on every poll, so rows bound later can still be found.
        assertTrue("'$text' shown", app.waitUntil { find(app.root) != null })
        var v: View? = find(app.root)
        // Walks up from the text to the first ancestor with a click listener, because rows usually
        // take the click on their container. If none has one, the !! below fails.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        app.waitUntil(300) { false }
    }

    @Test
    fun aUserManualOpensInThePdfViewer() {
        seedTask()
        val manual = "%PDF-1.4\n%%EOF\n".toByteArray()
        // The manual is served at this path, and the viewer is expected to show these bytes.
        app.server.putFile("/user-manual/author-app-android-v1.1.pdf", manual)
        app.logIn(user.email)
        // The config button showing is what marks the home screen as loaded here.
        assertTrue("home shows", app.waitUntil(20_000) { app.shown(R.id.configButton) })
        app.click(R.id.configButton)
        assertTrue(app.waitUntil { app.shown(R.id.settingsRecyclerView) })
        // Scrolls to the last settings item so that the User manuals row, near the end, is bound
        // and can be found.
        app.view<RecyclerView>(R.id.settingsRecyclerView)!!.let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        tap("User manuals")
        val manuals = awaitFragment<UserManualListFragment>().requireView().findViewById<RecyclerView>(R.id.userManualRecyclerView)!!
        // Manual rows only exist once the list has been laid out.
        assertTrue(app.waitUntil { laidOut(manuals).childCount > 0 })
        tap("App manual")

        // The viewer shows the downloaded file under the manual's name. (Its pages are not checked: PDFView reads them
        // through Pdfium's native Android libraries, which can't load on the JVM, so none can be drawn here.)
        val viewer = awaitFragment<PDFViewerFragment>()
        // The toolbar title is the manual's name as listed, App manual.
        assertEquals("App manual", viewer.requireView().findViewById<Toolbar>(R.id.toolbar)!!.title)
        // The argument PDFFilePath is a path inside the cache directory, and the file there holds
        // the served bytes.
        assertArrayEquals(manual, File(app.activity.cacheDir, viewer.requireArguments().getString("PDFFilePath")!!).readBytes())
    }

    // ---------------------------------------------------------------- J8 the detail's audio

    @Test
    fun theDetailsAudioPlaysPausesAndSeeksThroughThePlaybackService() {
        // Robolectric moves its clock a frame for each frame an animation asks for, so the detail's
        // 100 ms progress animations would replay the whole recording inside one idle. With
        // animations off (the device setting), the clock moves only as the test idles.
        ValueAnimator.setDurationScale(0f)
        // The recording is 60000 ms long, which should become the seek bar's max.
        val task = seedTask().apply { duration = 60000 }
        // The player is told that this URL's media lasts 60000 ms and prepares with no delay. The
        // URL must match the one the app builds for the task's audio exactly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.server.baseUrl() + "/files/audio/${task.id}.mp3"), ShadowMediaPlayer.MediaInfo(60000, 0))
        var player: MediaPlayer? = null
        // Keeps the MediaPlayer the service creates, so the test can check isPlaying and
        // currentPosition.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        val detail = openDetail()
        val button = detail.requireView().findViewById<View>(R.id.playPauseButton)!!
        val bar = detail.requireView().findViewById<SeekBar>(R.id.seekBar)!!
        // Reads the status the button shows from its saved state, which is kept under its id in
        // the hierarchy state.
        fun shown() = SparseArray<Parcelable>().also { button.saveHierarchyState(it) }.let { (it[R.id.playPauseButton] as PlayPauseButton.SavedState).playPauseStatus }
        // The button's next tap goes by the task's status, which the service writes in the background.
        fun saved() = PlayPauseStatus.values()[detail.taskDetailPresenter.task!!.playPauseStatus]
        // The PlaybackService commands the detail sent, run in one service as Android does.
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        // Drops any service starts left over from logging in and opening the detail, so only the
        // taps below are replayed.
        while (shadowApp.nextStartedService != null) Unit
        // A single service instance, created on first use, receives every command, just as Android
        // would route them to one running service.
        val service by lazy { Robolectric.buildService(PlaybackService::class.java).create().get() }
        fun playback(condition: () -> Boolean) = app.waitUntil {
            // Each poll hands any newly started intents to the service before the condition is
            // checked, so a command and its effect happen in order.
            generateSequence { shadowApp.nextStartedService }.forEach { service.onStartCommand(it, 0, 1) }
            condition()
        }

        button.performClick()
        // Playing must show up in four places: the player, the button, the status saved on the
        // task, and a seek bar sized to the 60000 ms recording.
        assertTrue(playback { player?.isPlaying == true && shown() == PlayPauseStatus.PLAYING && saved() == PlayPauseStatus.PLAYING && bar.max == 60000 })

        button.performClick()
        // A second tap pauses, and all three statuses agree.
        assertTrue(playback { player?.isPlaying == false && shown() == PlayPauseStatus.PAUSED && saved() == PlayPauseStatus.PAUSED })

        // The user drags the bar to 60 % of its row, then plays on from there.
        val x = (bar.parent as View).width * 0.6f
        // A press and release at the same point, halfway down the bar, as a tap on the bar would
        // be.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height / 2f, 0))
        // The 1000 ms tolerance covers the bar's padding and thumb offset within its parent.
        assertEquals(36000.0, bar.progress.toDouble(), 1000.0)
        val sought = bar.progress
        button.performClick()
        // Playing resumes after the seek.
        assertTrue(playback { player!!.isPlaying && shown() == PlayPauseStatus.PLAYING })
        // The player must start from the sought point, give or take 500 ms, not from where it was
        // paused.
        assertEquals(sought.toDouble(), player!!.currentPosition.toDouble(), 500.0)
    }
}
