/*
 * Drives settings, push messages, the monitor socket, the lock screen, user manuals and the
 * recorder's subject dialogs through AppDriver from login onward. Its helpers look for shown text
 * across the activity window and the windows of every showing dialog, searching the topmost first,
 * and tap the nearest clickable ancestor of a match. Services are built with Robolectric and
 * called directly, and queued JobIntentService work is run by calling onHandleWork through
 * reflection. Results are checked against the fake server's records, stored Realm users, the
 * notification manager and shown views, polling with waitUntil. The After hook stops the driver.
 */
package com.garmevex.dictate

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.service.intercom.HmacManager
import com.garmevex.dictate.service.logs.DeviceInfoService
import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingService
import com.garmevex.dictate.service.recorderUpload.EnableDebugModeService
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import com.garmevex.speech.write.R
import com.google.firebase.messaging.RemoteMessage
import io.intercom.android.sdk.Intercom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Settings, pushes and the monitor from the program's start: log in through the login form, then
 * settings (Home's config button), a push delivered to the messaging service, or the monitor socket.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * No S3 store is needed, since no test here uploads files.
     */
    private val app = AppDriver()

    @After
    fun stop() = app.stop()

    /**
     * Home's config button opens settings; the list's visibility marks it as loaded.
     */
    private fun openSettings() {
        app.click(R.id.configButton)
        assertTrue(app.waitUntil { app.shown(R.id.settingsRecyclerView) })
    }

    /** The activity's window and the windows of the dialogs open in it. */
    private fun roots(): List<View> {
        // Collects the decor view of every showing dialog owned by a fragment, recursing into
        // child fragment managers so nested dialogs are found too.
        fun dialogs(f: Fragment): List<View> =
            listOfNotNull((f as? DialogFragment)?.dialog?.takeIf { it.isShowing }?.window?.decorView) +
                f.childFragmentManager.fragments.flatMap { dialogs(it) }
        // The activity root comes first and the dialog windows after it, so reversing the list
        // searches the most recently added window first.
        return listOf(app.root) + app.activity.supportFragmentManager.fragments.flatMap { dialogs(it) }
    }

    private fun texts() = roots().flatMap { app.shownTexts(it) }

    /**
     * Depth-first search for a shown TextView whose whole text equals the given text; returns null
     * when no view matches.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.isShown && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Taps the row showing [text] (its nearest clickable ancestor), then lets the app's delays pass. */
    private fun tap(text: String) {
        // Searches the topmost window first, so a dialog's row wins over the same text in the
        // screen beneath it; fails with every shown text if none matches.
        var v: View? = roots().reversed().firstNotNullOfOrNull { find(it, text) } ?: error("'$text' not shown in ${texts()}")
        // Rows usually put the click listener on a container, so this climbs parents until one has
        // a listener.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        // Advances the main looper by 400 ms so posted and delayed work after the click runs
        // before the next step.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
    }

    private fun waitFor(text: String) {
        // The result is kept so the failure message can list the texts shown at the time it gave
        // up.
        val ok = app.waitUntil { text in texts() }
        assertTrue("'$text' not in ${texts()}", ok)
    }


    /** Scrolls the settings list until a row shows [text], then taps it. */
    private fun tapRow(text: String) {
        val list = app.view<RecyclerView>(R.id.settingsRecyclerView)!!
        // Only bound rows are in the view tree, so this scrolls one position at a time and stops
        // once the text appears; tap then fails if it never did.
        for (i in 0 until list.adapter!!.itemCount) {
            if (text in texts()) break
            list.scrollToPosition(i)
            ShadowLooper.idleMainLooper()
        }
        tap(text)
    }

    private fun back() {
        app.activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
    }

    /**
     * copyFromRealm gives a detached copy that can still be read after the realm is closed.
     */
    private fun storedUser() = io.realm.Realm.getDefaultInstance().let { realm ->
        realm.copyFromRealm(com.garmevex.dictate.rules.domain.repository.loadValidUser(realm)!!).also { realm.close() }
    }

    /**
     * Topmost window first; firstNotNullOf throws if no window holds a view with this id.
     */
    private fun <T : View> dialogView(id: Int): T = roots().reversed().firstNotNullOf { it.findViewById<T>(id) }

    /** Types [text] into the subject dialog's search field and presses its search button. */
    private fun search(text: String) {
        dialogView<android.widget.EditText>(R.id.editTextInputSearch).setText(text)
        // Waits 1200 ms of main looper time before pressing search.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS) // the field's debounce, twice if it capitalises
        dialogView<View>(R.id.buttonSearch).performClick()
    }

    private fun push(vararg data: Pair<String, String>) {
        // Each pair becomes a string extra, the form that RemoteMessage reads its data and
        // notification keys from.
        val bundle = Bundle().apply { data.forEach { putString(it.first, it.second) } }
        // A fresh service instance handles each push, as the platform may create one per message.
        Robolectric.buildService(DictateFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(bundle))
        ShadowLooper.idleMainLooper()
    }

    private fun startedServices(): List<Intent> {
        val shadow = shadowOf(RuntimeEnvironment.getApplication())
        // generateSequence stops at the first null, so this drains the shadow's queue and each
        // call returns only services started since the last call.
        return generateSequence { shadow.nextStartedService }.toList()
    }

    @Test
    fun settingsShowTheUsersRows() {
        app.logInToHome()
        openSettings()

        val list = app.view<RecyclerView>(R.id.settingsRecyclerView)!!
        // The list only binds visible rows, so it is scrolled through every position and the texts
        // seen at each step are pooled into one set.
        val shown = (0 until list.adapter!!.itemCount).flatMap {
            list.scrollToPosition(it)
            ShadowLooper.idleMainLooper()
            texts()
        }.toSet()
        listOf("Dictation", "Default priority", "Normal", "Default group", "Default document type", "Notifications",
            "Notify pending approvals", "My account", "E-mail", "ann@example.com", "Contact e-mail", "Signature",
            "Security PIN", "Change password", "Phone", "User manuals", "App", "Version", "1.17.3", "About", "Log out")
            .forEach { assertTrue("$it not in $shown", it in shown) }
    }

    @Test
    fun defaultPriorityGroupAndDocumentTypeAreChosenSavedAndPosted() {
        val user = app.logInToHome()
        // The document type belongs to the first group only, and the second group has none; the
        // choices below depend on this.
        val cardiology = app.server.addGroup("Cardiology", user.id)
        val letter = app.server.addDocumentType(cardiology.id, "Letter")
        val radiology = app.server.addGroup("Radiology", user.id)
        openSettings()

        tap("Default priority")
        waitFor("Urgent")
        tap("Urgent")
        assertTrue(app.waitUntil { "Urgent" in app.shownTexts() })

        tap("Default group")
        waitFor("Radiology")
        tap("Radiology")
        // user.settings is the server's copy, so this passes only once the app has posted the
        // change.
        assertTrue(app.waitUntil { user.settings.optInt("default_group_id") == radiology.id })
        waitFor("Radiology")
        tap("Default document type")
        // With the second group as default the type list is empty; back dismisses that list.
        waitFor("No document type found")
        app.activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)

        // The default group row now shows the chosen group's name, so tapping that text reopens
        // the group choice.
        tap("Radiology")
        waitFor("Cardiology")
        tap("Cardiology")
        assertTrue(app.waitUntil { user.settings.optInt("default_group_id") == cardiology.id })
        tap("Default document type")
        waitFor("Letter")
        tap("Letter")
        // The chosen document type is posted under default_template_id.
        assertTrue(app.waitUntil { user.settings.optInt("default_template_id") == letter.id })
    }

    @Test
    fun receiveNotificationsTogglePostsTheSettings() {
        val user = app.logInToHome()
        openSettings()
        // Read before the tap, so the test passes whichever way the toggle starts.
        val before = user.settings.getJSONObject("notifications").getBoolean("push")

        tap("Notify pending approvals")

        assertTrue(app.waitUntil { user.settings.getJSONObject("notifications").getBoolean("push") != before })
    }

    @Test
    fun logoutEndsTheSessionAndShowsTheLoginForm() {
        val user = app.logInToHome()
        openSettings()
        val list = app.view<RecyclerView>(R.id.settingsRecyclerView)!!
        // Jumps to the last row so the logout row is bound and can be tapped.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        ShadowLooper.idleMainLooper()

        tap("Log out")

        assertTrue(app.waitUntil { app.shown(R.id.emailTextInputEditText) && app.shown(R.id.okButton) })
        // Logging out must clear the user's session tokens on the server too.
        assertTrue(user.tokens.isEmpty())
    }

    @Test
    fun pushTokenIsPostedAndPushesReachTheirUserAndService() {
        val user = app.logInToHome()
        val other = app.server.addUser("bob@example.com", "Secret123")

        // A new token must be posted for the logged-in user.
        Robolectric.buildService(DictateFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-2")
        assertTrue(app.waitUntil { user.pushToken == "fcm-token-2" })

        val notifications = shadowOf(app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        push("type" to "0", "userId" to "${other.id}", "google.message_id" to "m1",
            "gcm.notification.title" to "For Bob", "gcm.notification.body" to "Not yours")
        // A push addressed to another user's id posts no notification; the next, addressed to this
        // user, posts exactly one.
        assertEquals(0, notifications.allNotifications.size)
        push("type" to "0", "userId" to "${user.id}", "google.message_id" to "m2",
            "gcm.notification.title" to "Task approved", "gcm.notification.body" to "Task 1001 was approved")
        assertEquals(1, notifications.allNotifications.size)

        // Drains services started earlier so that the single call below sees only what the type 60
        // push started.
        startedServices()
        push("type" to "60", "userId" to "${user.id}", "debugMode" to "true")
        val started = startedServices().single()
        assertEquals(EnableDebugModeService::class.java.name, started.component!!.className)
        // The debug flag from the push is passed on as a boolean extra.
        assertTrue(started.getBooleanExtra("debugMode", false))
    }

    @Test
    fun monitorSocketConnectsAndAnswersRequests() {
        // With monitor set in the user's settings, login starts the monitor service; its intent is
        // taken from the started services.
        val user = app.logInToHome { it.settings.put("monitor", true) }
        val intent = startedServices().last { it.component?.className == MonitorWebSocketService::class.java.name }

        // The service is built with that intent and started by hand.
        Robolectric.buildService(MonitorWebSocketService::class.java, intent).create().startCommand(0, 1)
        assertTrue(app.waitUntil { user.id in app.server.monitorClients() })

        // The server is expected to report 1 for a request sent to this user's connected socket.
        assertEquals(1, app.server.sendMonitorRequest(user.id, 400))
        val jobs = RuntimeEnvironment.getApplication().getSystemService(android.app.job.JobScheduler::class.java)!!
        assertTrue(app.waitUntil { jobs.allPendingJobs.any { it.service.className == DeviceInfoService::class.java.name } })
        // The job the request enqueued, run as the platform runs it.
        val service = Robolectric.buildService(DeviceInfoService::class.java).create().get()
        // onHandleWork is protected in JobIntentService, so reflection is needed to run the
        // enqueued work directly.
        DeviceInfoService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent().putExtra("userId", user.id).putExtra("NotifyWebSocket", true))
        // The job's answer reaches the server through the monitor socket.
        assertTrue(app.waitUntil { app.server.monitorAnswers(user.id).any { it.contains("Device status") } })
    }

    @Test
    fun aMonitorSocketStoppedBeforeItConnectsIsBuiltAgainWithTheNextUsersToken() {
        app.logInToHome { it.settings.put("monitor", true) }
        val intent = startedServices().last { it.component?.className == MonitorWebSocketService::class.java.name }
        // Stopped at once, while its socket is still connecting.
        Robolectric.buildService(MonitorWebSocketService::class.java, intent).create().startCommand(0, 1).destroy()
        val bob = app.addUser("bob@example.com")
        io.realm.Realm.getDefaultInstance().apply {
            // Replaces the stored user's token with one issued for a second user, so the next
            // connection should be made as that user.
            executeTransaction { com.garmevex.dictate.rules.domain.repository.loadValidUser(it)!!.token = app.server.newToken(bob.id) }
        }.close()
        val service = Robolectric.buildService(MonitorWebSocketService::class.java, intent).create().startCommand(0, 1)
        // The rebuilt service must connect with the newly stored token rather than anything kept
        // from the destroyed one.
        assertTrue(app.waitUntil { bob.id in app.server.monitorClients() })
        service.destroy()
    }

    @Test
    fun confirmUploadToggleIsKeptLocallyAndDarkModeIsNotOffered() {
        // No PIN and none allowed: the PIN row is hidden, which moves the toggle up a row.
        val user = app.logInToHome { it.settings.put("allowSecurityPin", false) }
        openSettings()
        // The local flag and the server's settings are both snapshotted before the tap.
        val before = storedUser().confirmUploadEnabled
        val posted = user.settings.toString()

        tapRow("Send this dictation?")

        assertTrue(app.waitUntil { storedUser().confirmUploadEnabled != before })
        // The server's settings are unchanged, so the toggle is stored only in the local user.
        assertEquals(posted, user.settings.toString())
        assertTrue("Dark mode" !in texts())
    }

    @Test
    fun accountRowsOpenTheirScreensFromSettings() {
        app.logInToHome()
        openSettings()
        mapOf("Contact e-mail" to R.id.textInputEditTextContactMail, "Signature" to R.id.signaturePad,
            "Change password" to R.id.currentPasswordInput, "Phone" to R.id.textInputEditTextPhone).forEach { (row, view) ->
            tapRow(row)
            assertTrue(row, app.waitUntil { app.shown(view) })
            back()
            assertTrue(row, app.waitUntil { app.shown(R.id.settingsRecyclerView) })
        }
    }

    @Test
    fun securityPinIsRegisteredFromSettingsWhenTypedTwiceAlike() {
        app.logInToHome()
        openSettings()
        tapRow("Security PIN")
        assertTrue(app.waitUntil { app.shown(R.id.firstPinView) })
        waitFor("Set security PIN")

        // Two different PINs show a Cancel choice, and nothing is stored.
        app.type(R.id.firstPinView, "1234")
        app.type(R.id.secondPinView, "4321")
        waitFor("Cancel")
        tap("Cancel")
        assertEquals(null, storedUser().securityPin)

        // Matching PINs store the PIN and return to settings.
        app.type(R.id.firstPinView, "1234")
        app.type(R.id.secondPinView, "1234")
        assertTrue(app.waitUntil { storedUser().securityPin == "1234" })
        assertTrue(app.waitUntil { app.shown(R.id.settingsRecyclerView) })
    }

    @Test
    fun theLockAsksTheSecurityPinWhenTheUsersSettingsRequireItEveryTime() {
        app.logInToHome { it.settings.put("securityPinMode", "full") }
        assertTrue(!app.shown(R.id.lockView))
        // The user's PIN, kept as RegisterSecurityPinInteractor keeps it.
        io.realm.Realm.getDefaultInstance().apply {
            executeTransaction { com.garmevex.dictate.rules.domain.repository.loadValidUser(it)!!.securityPin = "1234" }
        }.close()

        // Pausing and resuming the activity is what brings up the lock screen when the mode
        // requires the PIN each time.
        app.controller.pause().resume()
        assertTrue(app.waitUntil { app.shown(R.id.lockView) })
        app.type(R.id.pinView, "4321")
        tap("Try again")
        // A wrong PIN only shows a toast and keeps the lock up.
        assertEquals("Wrong security PIN", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(app.shown(R.id.lockView))
        app.type(R.id.pinView, "1234")
        tap("Try again")
        assertTrue(app.waitUntil { !app.shown(R.id.lockView) && app.shown(R.id.configButton) })

        // Forgot: the PIN goes with a logout, back to the login form.
        app.controller.pause().resume()
        assertTrue(app.waitUntil { app.shown(R.id.lockView) })
        // Forgetting the PIN logs out, so the login form replaces the lock.
        tap("Forgot security PIN?")
        assertTrue(app.waitUntil { app.shown(R.id.emailTextInputEditText) && !app.shown(R.id.lockView) })
    }

    @Test
    fun aUserManualMissingFromTheStaticContentShowsTheFailureAndTheListStaysUsable() {
        app.logInToHome()
        val pdf = "%PDF-1.4 manual".toByteArray()
        // Only the app manual's file exists on the server, so the other manual's download fails.
        app.server.putFile("/user-manual/author-app-android-v1.1.pdf", pdf)
        openSettings()
        tapRow("User manuals")
        waitFor("Mobile App Security")

        tap("Mobile App Security")
        waitFor("Failed download user manual")
        tap("OK")

        tap("App manual")
        assertTrue(app.waitUntil { app.shown(R.id.pdfView) })
        // The downloaded manual is kept in the cache directory under its server file name.
        assertTrue(pdf.contentEquals(java.io.File(app.activity.cacheDir, "author-app-android-v1.1.pdf").readBytes()))
    }

    @Test
    fun aboutShowsTheAppsNameAndVersion() {
        app.logInToHome()
        openSettings()
        tapRow("About")
        assertTrue(app.waitUntil { app.shown(R.id.webView) })
        val web = shadowOf(app.view<android.webkit.WebView>(R.id.webView)!!)
        // The About page is loaded as HTML data into the WebView, and it must contain the version
        // string.
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("1.17.3"))
    }

    @Test
    fun helpOpensIntercomWithTheHmacHmacManagerKept() {
        val user = app.logInToHome { it.settings.put("intercomEnabled", true) }
        // The job the login enqueued (HmacManager.startKeyStorage), run as the platform runs it, with the
        // hash the login answer gave. (JobIntentService keeps the JobScheduler of the first test's
        // application in a static, so the job can't be looked up in this test's scheduler.)
        val service = Robolectric.buildService(HmacManager::class.java).create().get()
        // Runs the job's work with the hash the server gave for this user, as the login enqueued
        // it.
        HmacManager::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent().putExtra("hmac", app.server.userHash(user.id)))
        val kept = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app.activity)
            .getString("INTERCOM_HMAC_ENCRYPTED_KEY", "")!!
        // Something is stored, and it does not contain the raw hash in plain text.
        assertTrue(kept.isNotEmpty() && !kept.contains(app.server.userHash(user.id)))
        openSettings()
        assertTrue(!Intercom.client().isMessengerVisible)

        tapRow("Help")

        assertTrue(Intercom.client().isMessengerVisible)
        // After Help is tapped, the messenger is shown and has been given the hash that was
        // stored.
        assertEquals(app.server.userHash(user.id), Intercom.client().userHash)
    }

    @Test
    fun subjectsAreListedSearchedAndChosenFromTheRecordersSubjectField() {
        app.logInToHome()
        app.server.addSubject("P-100", "Ann", "Lee")
        app.server.addSubject("P-200", "Tom", "Moss")
        app.openRecorder()

        tap("Subject")
        assertTrue(app.waitUntil { texts().any { "Moss" in it } && texts().any { "Lee" in it } })
        // The second tab of the subject dialog holds the search field.
        dialogView<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        search("Nobody")
        waitFor("No patients")
        search("lee")
        val found = { app.shownTexts(dialogView<RecyclerView>(R.id.searchRecyclerView)) }
        // Searching in lower case still finds the matching subject and leaves out the other.
        assertTrue(app.waitUntil { found().any { "Lee" in it } && found().none { "Moss" in it } })

        // The row is found by the exact text the search list shows, then the click goes to its
        // nearest clickable ancestor.
        var row: View? = roots().reversed().firstNotNullOf { find(it, found().first { "Lee" in it }) }
        while (!row!!.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // The recorder's subject field shows the chosen subject (Ann Lee) by her name.
        assertTrue(app.waitUntil { app.deliverStartedServices(); "Ann" in app.shownTexts(app.view<RecyclerView>(R.id.settingsRecyclerView)!!) })
    }

    /**
     * Adds a subject on the server with a list type and a status in its fields, which the schedule
     * filter works on.
     */
    private fun addSubject(id: String, first: String, last: String, listType: String, status: String) =
        app.server.addSubject(id, first, last).also { it.fields["list_type"] = listType; it.fields["patient_status"] = status }

    /** The texts of all the list's rows, bound one by one as the list would when scrolled to them. */
    private fun rows(list: RecyclerView): String {
        // The unchecked cast lets a holder of any type be created and bound through the adapter's
        // own methods.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        fun all(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Each position is bound into a new holder, so rows that are not on screen are included;
        // rows are joined with a vertical bar.
        return (0 until adapter.itemCount).joinToString(" | ") {
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            all(holder.itemView).joinToString(" ")
        }
    }

    /** Picks the row showing [text] in the list dialog the app opened last. */
    private fun choose(text: String) {
        // The list choice opens as a platform AlertDialog, the latest one shown.
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        val list = dialog.listView
        // getView with a null convertView inflates a row for each position; each row is expected
        // to be a TextView.
        val at = (0 until list.adapter.count).first { (list.adapter.getView(it, null, list) as TextView).text == text }
        shadowOf(dialog).clickOnItem(at)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theScheduleFilterSheetNarrowsTheScheduleToTheChosenListAndSubjectType() {
        app.logInToHome {
            // The user's list names and subject-type dictionary become the filter sheet's choices.
            it.settings.put("patientListUser", org.json.JSONArray(listOf("Ward A", "Ward B")))
                .put("patientTypeDictionary", """[{"key":"OUT","value":"Outpatient"}]""")
        }
        addSubject("P-100", "Ann", "Lee", "Ward A", "IN")
        addSubject("P-200", "Tom", "Moss", "Ward B", "OUT")
        addSubject("P-300", "Kim", "Park", "Ward A", "OUT")
        app.openRecorder()
        tap("Subject")
        val schedule = { rows(dialogView(R.id.scheduleRecyclerView)) }
        // Before filtering, all three subjects are in the schedule.
        assertTrue(app.waitUntil { "Lee" in schedule() && "Moss" in schedule() && "Park" in schedule() })

        dialogView<View>(R.id.buttonScheduleFilter).performClick()
        assertTrue(app.waitUntil { roots().any { it.findViewById<View>(R.id.buttonApplyFilter) != null } })
        // The sheet is kept so its arguments can be reused for the restored copy below.
        val sheet = app.fragments().filterIsInstance<ui.schedule.ScheduleFilterSheet>().first()
        dialogView<View>(R.id.relativeLayoutListType).performClick()
        choose("Ward A")
        dialogView<View>(R.id.relativeLayoutSubjectType).performClick()
        choose("Outpatient")
        assertEquals("Ward A", dialogView<TextView>(R.id.textViewListTypeValue).text.toString())
        dialogView<View>(R.id.buttonApplyFilter).performClick()

        // Ward A comes from the backend for the list type sent; Outpatient is picked from it by the app.
        assertTrue(app.waitUntil { "Park" in schedule() && "Lee" !in schedule() && "Moss" !in schedule() })
        // The label joins the subject type and the list name.
        assertEquals("Outpatient | Ward A", dialogView<TextView>(R.id.filterLabelView).text.toString())

        // Recreated after the process was killed, the sheet reads its subject types back from a parcel.
        val parcel = android.os.Parcel.obtain().apply { writeBundle(sheet.requireArguments()); setDataPosition(0) }
        ui.schedule.ScheduleFilterSheet().apply { arguments = parcel.readBundle(javaClass.classLoader) }
            .show(app.activity.supportFragmentManager, "restored")
        ShadowLooper.idleMainLooper()
        dialogView<View>(R.id.relativeLayoutSubjectType).performClick()
        // The restored sheet must still offer the subject type read back from its arguments.
        choose("Outpatient")
    }

    @Test
    fun aNewSubjectIsCappedAtTheFieldsLengthAndChosenInTheRecorder() {
        app.logInToHome()
        app.openRecorder()
        tap("Subject")
        tap("New subject")
        // The form takes input once its entry animation has ended.
        assertTrue(app.waitUntil { roots().any { it.findViewById<View>(R.id.send)?.hasOnClickListeners() == true } })
        val name = dialogView<android.widget.EditText>(R.id.nameTextInputEditText)
        name.setText("N".repeat(150))
        // The 150 characters are cut to 100 by the field.
        assertEquals(100, name.text.length)

        name.setText("Eve Stone")
        dialogView<android.widget.EditText>(R.id.medicalRegisterNumberTextInputEditText).setText("C-77")
        dialogView<android.widget.EditText>(R.id.birthTextInputEditText).setText("03/02/1980")
        dialogView<View>(R.id.send).performClick()

        val stored = {
            io.realm.Realm.getDefaultInstance().let { realm ->
                // A subject the app's background write replaces meanwhile reads as not stored yet.
                runCatching { realm.where(com.garmevex.dictate.rules.domain.model.TaskQueue::class.java).findAll()
                    .mapNotNull { it.subject?.let { s -> realm.copyFromRealm(s) } } }.getOrDefault(emptyList()).also { realm.close() }
            }.map { Triple(it.name, it.visitorId, it.custom) }
        }
        // The recorder shows the subject first; the task is written from a background thread.
        assertTrue(app.waitUntil { app.deliverStartedServices(); "Eve Stone" in app.shownTexts(app.view<RecyclerView>(R.id.settingsRecyclerView)!!) })
        // Exactly one task holds the subject, stored with the typed name and number and marked as
        // custom.
        assertTrue(app.waitUntil { stored() == listOf(Triple("Eve Stone", "C-77", true)) })
    }

    /** An NV21 camera frame of the given size showing [text] as a QR code, black on white. */
    private fun qrFrame(text: String, width: Int, height: Int): ByteArray {
        // The code's side is three quarters of the shorter edge; for a 640 by 480 frame that is
        // 360, centred at left 140 and top 60.
        val side = minOf(width, height) * 3 / 4
        val code = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side)
        // NV21 stores width*height luma bytes followed by half as many chroma bytes; 255 luma is
        // white and 128 chroma is neutral, so 640 by 480 gives 307200 white bytes and 153600
        // neutral ones.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 255.toByte() else 128.toByte() }
        val left = (width - side) / 2
        val top = (height - side) / 2
        // Dark modules set luma to 16, leaving the chroma neutral, so the code reads black on
        // white.
        for (y in 0 until side) for (x in 0 until side) if (code[x, y]) frame[(top + y) * width + left + x] = 16
        return frame
    }

    @Test
    fun theQrReaderReadsTheSubjectFromTheCamerasFramesIntoANewSubject() {
        app.logInToHome { it.settings.put("qrCodeEnabled", true) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply {
            facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK
            // A back camera rotated 90 degrees, which the reader has to handle when reading
            // frames.
            orientation = 90
        })
        app.openRecorder()
        tap("Subject")
        assertTrue(app.waitUntil { roots().any { it.findViewById<View>(R.id.cameraReaderButton)?.isShown == true } })
        dialogView<View>(R.id.cameraReaderButton).performClick()

        // The camera the reader opened, handed a preview frame holding the subject's QR code.
        val camera = { app.fragments().filterIsInstance<com.garmevex.dictate.ui.dialog.CameraReaderDialog>().firstOrNull()?.let { dialog ->
            val fotoapparat = (dialog.javaClass.getDeclaredField("fotoapparat\$delegate").apply { isAccessible = true }.get(dialog) as Lazy<*>).value
            fotoapparat?.javaClass?.getDeclaredField("camera")?.apply { isAccessible = true }?.get(fotoapparat) as android.hardware.Camera?
        } }
        assertTrue(app.waitUntil { camera() != null })
        // The frame must match the camera's preview size for the reader to decode it.
        val size = camera()!!.parameters.previewSize
        shadowOf(camera()!!).invokePreviewCallback(
            qrFrame("""{"subject_id":"P-900","subject_first_name":"Eve","subject_dob":"03/02/1980"}""", size.width, size.height))

        // The subject_id from the code fills the number field.
        assertTrue(app.waitUntil { roots().any { it.findViewById<TextView>(R.id.medicalRegisterNumberTextInputEditText)?.text?.toString() == "P-900" } })
        assertEquals("Eve", dialogView<TextView>(R.id.nameTextInputEditText).text.toString())
        assertEquals("03/02/1980", dialogView<TextView>(R.id.birthTextInputEditText).text.toString())
    }
}
