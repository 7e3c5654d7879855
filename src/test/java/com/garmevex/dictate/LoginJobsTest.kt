/*
 * Robolectric tests drive the app through an AppDriver, as a user would. Each test seeds a user on
 * the driver's server, logs in, and then taps through whatever first-login screen that user's
 * state brings up. Each test then checks the screen (home's fab, error texts in any window)
 * against the server's user record or the local Realm. Dialogs live in their own window roots, so
 * the helpers search every root known to WindowManagerGlobal, not just the activity's. Every wait
 * goes through app.waitUntil, whose Boolean result is asserted, so a condition that never comes
 * true fails the test instead of hanging it.
 */
package com.garmevex.dictate

import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ImageView
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.speech.write.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLooper

/**
 * Logging in and the first-login steps, from the launcher through the login form, the
 * backend stand-in answering.
 */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own driver and
     * server and starts from no users.
     */
    private val app = AppDriver()

    @After
    fun stop() = app.stop()

    /** The texts of every window: the activity's and its dialogs'. */
    private fun windowTexts(): List<String> {
        // Every window is searched, so a message in a dialog counts as much as one in the
        // activity; order follows the window manager's list of roots.
        val windows = WindowManagerGlobal.getInstance()
        return windows.viewRootNames.flatMap { app.shownTexts(windows.getRootView(it)) }
    }

    /** The view [id] of the topmost dialog window that shows it. */
    private fun <T : View> dialogView(id: Int): T {
        val windows = WindowManagerGlobal.getInstance()
        // The activity's root is dropped by identity. Among the remaining roots that hold the id,
        // the last shown one is taken as topmost. If none is shown, last throws
        // NoSuchElementException, which is why callers poll with runCatching until the dialog
        // appears.
        return windows.viewRootNames.map { windows.getRootView(it) }.filter { it !== app.root }
            .mapNotNull { it.findViewById<T>(id) }.last { it.isShown }
    }

    private fun clickInDialog(id: Int) {
        dialogView<View>(id).performClick()
        // Idling the main looper runs the work the click posted before the test goes on.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The fab is the marker these tests use for the home screen being up.
     */
    private fun homeShown() = app.shown(R.id.fabButton)

    @Test
    fun logInSavesTheUserLoadsGroupsAndDocumentTypesAndOpensHome() {
        val u = app.addUser()
        val group = app.server.addGroup("Cardiology", u.id)
        app.server.addDocumentType(group.id, "Letter")

        app.logIn("ann@example.com")

        assertTrue(app.waitUntil { homeShown() })
        val realm = Realm.getDefaultInstance()
        // loadValidUser gives null when no valid user is stored, and the !! then fails the test
        // right here.
        val saved = loadValidUser(realm)!!
        assertEquals(u.id, saved.id)
        // The token stored on the device must be one the server actually issued to this user.
        assertTrue(u.tokens.contains(saved.token))
        assertEquals(listOf("Cardiology"), realm.where(Group::class.java).findAll().map { it.name })
        assertEquals(listOf("Letter"), realm.where(DocumentType::class.java).findAll().map { it.title })
    }

    @Test
    fun aWrongPasswordShowsTheServersError() {
        app.addUser()

        app.logIn("ann@example.com", "wrong")

        assertTrue(app.waitUntil { windowTexts().contains("Invalid email or password") })
        assertFalse(homeShown())
        // The OK button still being shown means the login form stayed up after the error.
        assertTrue(app.shown(R.id.okButton))
    }

    @Test
    fun anEmptyFieldOrABadEmailShowsTheFormsErrorAndSendsNothing() {
        // "ann" is a login the backend would accept: only the form's check keeps it from going out.
        val u = app.addUser("ann", "Secret123")

        // "ann" fails the form's e-mail check and the empty password fails the required-field
        // check, so both layouts carry errors at once.
        app.logIn("ann", "")
        assertEquals("Invalid e-mail", app.view<TextInputLayout>(R.id.emailTextInputLayout)!!.error)
        assertEquals("This field can't be empty", app.view<TextInputLayout>(R.id.passwordTextInputLayout)!!.error)

        app.type(R.id.passwordTextInputEditText, "Secret123")
        app.click(R.id.okButton)
        assertEquals("Invalid e-mail", app.view<TextInputLayout>(R.id.emailTextInputLayout)!!.error)
        // A condition that is never true makes this a plain 1000 ms pause, giving any request time
        // to reach the server before the token list is checked.
        app.waitUntil(1_000) { false }
        assertTrue(u.tokens.isEmpty())
        assertFalse(homeShown())
    }

    @Test
    fun mfaTheRightCodeLogsInAndTryAnotherWayAsksAgainByMail() {
        val u = app.addUser()
        // With mfa "sms" and a phone in the profile, the first code goes to that phone.
        u.mfa = "sms"
        u.settings.getJSONObject("profile").put("phone", "+4915112345678")

        app.logIn("ann@example.com")
        assertTrue(app.waitUntil { app.shown(R.id.firstPinView) })
        assertTrue(app.server.lastCodeSentTo("+4915112345678") != null)

        // Asking for another way makes the server mail a code, confirmed by a "Code sent" dialog
        // that must be dismissed before typing.
        app.click(R.id.textViewRequestCode)
        assertTrue(app.waitUntil { windowTexts().contains("Code sent") })
        val mailed = app.server.lastCodeSentTo("ann@example.com")!!
        clickInDialog(R.id.okButton)
        // The mailed code is entered, not the one sent by SMS, so the login proves the second code
        // is accepted.
        app.type(R.id.firstPinView, mailed)

        assertTrue(app.waitUntil { homeShown() })
        assertEquals(u.id, loadValidUser(Realm.getDefaultInstance())!!.id)
    }

    @Test
    fun mfaAfterFiveWrongCodesTheLoginIsCancelled() {
        val u = app.addUser()
        u.mfa = "email"

        app.logIn("ann@example.com")
        assertTrue(app.waitUntil { app.shown(R.id.firstPinView) })
        // Builds a code of the same length that differs at every position: each '0' becomes '1'
        // and any other character '0', e.g. "4071" becomes "0100".
        val wrong = app.server.lastCodeSentTo("ann@example.com")!!.map { if (it == '0') '1' else '0' }.joinToString("")
        repeat(5) {
            app.type(R.id.firstPinView, wrong)
            // A wrong code flashes the field, then clears it for the next try.
            assertTrue(app.waitUntil { app.view<EditText>(R.id.firstPinView)?.let { it.isEnabled && it.text.isEmpty() } == true })
        }
        // One more wrong code after the five; only after this one do the tests expect the lockout
        // message and the pin screen closed.
        app.type(R.id.firstPinView, wrong)

        assertTrue(app.waitUntil { windowTexts().contains("Too many attempts. Try again later.") })
        assertFalse(app.shown(R.id.firstPinView))
        assertFalse(homeShown())
    }

    @Test
    fun passwordRecoveryMailsATemporaryPasswordAndShowsTheServersMessage() {
        app.addUser()
        // The app is only launched, not logged in, because the recovery button sits on the login
        // form.
        app.launch()

        app.click(R.id.recoveryPasswordButton)
        assertTrue(app.waitUntil { runCatching { dialogView<EditText>(R.id.textInputEditText) }.isSuccess })
        dialogView<EditText>(R.id.textInputEditText).setText("ann@example.com")
        clickInDialog(R.id.recoveryPassword)

        // startsWith is used because the server's message goes on after the address.
        assertTrue(app.waitUntil { windowTexts().any { it.startsWith("If an account exists for ann@example.com") } })
        assertTrue(app.server.lastCodeSentTo("ann@example.com") != null)
    }

    @Test
    fun eulaThePageComesFromTheStaticContentSettingAndAcceptPostsIt() {
        // With "eula" as the third argument, the login lands on the agreement screen.
        val u = app.addUser("ann@example.com", "Secret123", "eula")

        app.logIn("ann@example.com")
        assertTrue(app.waitUntil { app.shown(R.id.buttonAccept) })
        val page = app.view<android.webkit.WebView>(R.id.webView)!!
        val web = org.robolectric.Shadows.shadowOf(page)
        assertTrue(app.waitUntil { web.lastLoadedUrl != null })
        // The page URL is the server's base URL plus "/EULA.html".
        assertEquals(app.server.baseUrl() + "/EULA.html", web.lastLoadedUrl)
        // Accept stays disabled until the page reports it has finished loading.
        assertFalse(app.view<View>(R.id.buttonAccept)!!.isEnabled)
        // Robolectric's WebView does not really load pages, so the test calls onPageFinished
        // itself, which lets Accept be pressed.
        web.webViewClient.onPageFinished(page, web.lastLoadedUrl)
        app.click(R.id.buttonAccept)

        assertTrue(app.waitUntil { homeShown() })
        // The accept post leaves an agreed_at value in the user's settings.
        assertTrue(u.settings.optString("agreed_at").isNotEmpty())
    }

    @Test
    fun resetPasswordOnFirstLoginChecksTheRulesBeforeThePostThenSavesIt() {
        val u = app.addUser()
        // isTempPass makes the login go to the password-reset screen instead of home.
        u.settings.put("isTempPass", true)

        app.logIn("ann@example.com")
        assertTrue(app.waitUntil { app.shown(R.id.verifyButton) })
        app.type(R.id.currentPasswordInput, "Secret123")
        // "nouppercase1" has no uppercase letter, so the button stays disabled and the
        // requirements message shows without anything being posted.
        app.type(R.id.newPasswordInput, "nouppercase1")
        app.type(R.id.confirmPasswordInput, "nouppercase1")
        assertFalse(app.view<View>(R.id.verifyButton)!!.isEnabled)
        assertTrue(app.shownTexts().contains(app.root.context.getString(R.string.ftl_not_matching_requirements)))

        app.type(R.id.newPasswordInput, "NewSecret2")
        app.type(R.id.confirmPasswordInput, "NewSecret2")
        app.click(R.id.verifyButton)

        assertTrue(app.waitUntil { homeShown() })
        // The server now holds the new password, so the post went out only once the rules passed.
        assertEquals("NewSecret2", u.password)
    }

    @Test
    fun verifyPhoneRequestsACodeForTheCountryPickedAndVerifiesItWithTheCodeSent() {
        val u = app.addUser("ann@example.com", "Secret123", "phone")

        app.logIn("ann@example.com")
        assertTrue(app.waitUntil { app.shown(R.id.requestCodeButton) })
        // The country-code picker, a dialog of its own: the search narrows the list to one row.
        app.click(R.id.phoneCodeLayout)
        assertTrue(app.waitUntil { runCatching { dialogView<EditText>(R.id.countryCodeSearchEditText) }.isSuccess })
        dialogView<EditText>(R.id.countryCodeSearchEditText).setText("Germany")
        val countries = dialogView<RecyclerView>(R.id.countryCodeRecyclerView)
        // The search filters the list asynchronously, so this waits for it to narrow to exactly
        // one row.
        assertTrue(app.waitUntil { countries.childCount == 1 })
        countries.getChildAt(0).performClick()
        assertTrue(app.waitUntil { app.view<android.widget.TextView>(R.id.phoneCodeButton)!!.text.toString() == "+49" })

        app.type(R.id.textInputEditTextPhone, "871234567")
        app.click(R.id.requestCodeButton)
        // The confirmation field is enabled only once a code has been requested.
        assertTrue(app.waitUntil { app.view<EditText>(R.id.textInputEditTextConfirmationCode)!!.isEnabled })
        // The code was sent to the picked country code joined to the typed number: "+49" plus
        // "871234567" gives "+49871234567".
        app.type(R.id.textInputEditTextConfirmationCode, app.server.lastCodeSentTo("+49871234567")!!)

        assertTrue(app.waitUntil { homeShown() })
        assertEquals("+49871234567", u.settings.getJSONObject("profile").getString("phone"))
    }

    @Test
    fun contactMailSaveStoresTheAddress() {
        val u = app.addUser("ann@example.com", "Secret123", "mail")

        app.logIn("ann@example.com")
        assertTrue(app.waitUntil { app.shown(R.id.textInputEditTextContactMail) })
        // A 700 ms pause covers the half-second delay before this screen binds its buttons.
        app.waitUntil(700) { false }
        app.type(R.id.textInputEditTextContactMail, "ann.contact@example.com")
        app.click(R.id.buttonContactMailSave)

        val saved = app.root.context.getString(R.string.contactEmail_dialog_confirmation_message)
        assertTrue(app.waitUntil { windowTexts().contains(saved) })
        assertEquals("ann.contact@example.com", u.settings.getJSONObject("notifications").getString("contact_email"))
        // Saving also makes the server send a message to the new address.
        assertTrue(app.server.lastCodeSentTo("ann.contact@example.com") != null)
        clickInDialog(R.id.okButton)
        assertTrue(app.waitUntil { homeShown() })
    }

    @Test
    fun verifyPhoneLaterIsAskedAgainNextLoginAndDontAskAgainPostsSkipPhone() {
        val u = app.addUser("ann@example.com", "Secret123", "phone")

        app.logIn("ann@example.com")
        assertTrue(app.waitUntil { app.shown(R.id.buttonCancel) })
        // Cancel only skips the step this time: skipPhone stays false, so the step comes back.
        app.click(R.id.buttonCancel)
        assertTrue(app.waitUntil { homeShown() })
        assertFalse(u.settings.optBoolean("skipPhone"))

        logOut()
        // After logging out, the login form's OK button is the marker that the form is back.
        assertTrue(app.waitUntil { app.shown(R.id.okButton) })
        // With launch = false, the login runs on the form already open instead of starting the app
        // again.
        app.logIn("ann@example.com", launch = false)
        assertTrue(app.waitUntil { app.shown(R.id.textViewNotAskAgain) })
        app.click(R.id.textViewNotAskAgain)

        assertTrue(app.waitUntil { homeShown() })
        assertTrue(u.settings.getBoolean("skipPhone"))
    }

    @Test
    fun contactMailSkipIsAskedAgainNextLoginAndDontAskAgainPostsSkipEmail() {
        val u = app.addUser("ann@example.com", "Secret123", "mail")

        app.logIn("ann@example.com")
        // The screen's buttons are bound half a second after it shows.
        assertTrue(app.waitUntil { app.view<View>(R.id.buttonContactMailSkip)?.hasOnClickListeners() == true })
        app.click(R.id.buttonContactMailSkip)
        assertTrue(app.waitUntil { homeShown() })
        assertFalse(u.settings.optBoolean("skipEmail"))

        logOut()
        assertTrue(app.waitUntil { app.shown(R.id.okButton) })
        app.logIn("ann@example.com", launch = false)
        assertTrue(app.waitUntil { app.view<View>(R.id.textViewNotAskAgain)?.hasOnClickListeners() == true })
        app.click(R.id.textViewNotAskAgain)

        assertTrue(app.waitUntil { homeShown() })
        assertTrue(u.settings.getBoolean("skipEmail"))
        // Choosing not to be asked again also leaves contact_email empty.
        assertEquals("", u.settings.getJSONObject("notifications").getString("contact_email"))
    }

    /** Draws a stroke across the signature pad, as a finger does. */
    private fun drawSignature() {
        // The pad has to be laid out first: its width and height set where the points go.
        val pad = app.view<View>(R.id.signaturePad)!!
        val start = android.os.SystemClock.uptimeMillis()
        // Eleven points, i from 0 to 10: x runs in equal steps from 20 to width minus 20, and y
        // zigzags between 30% and 46% of the height. E.g. at width 1000, x = 20 + 96i, and i = 4
        // gives y = 0.46 times the height.
        val points = (0..10).map { 20f + it * (pad.width - 40) / 10f to pad.height * (0.3f + 0.04f * (it % 5)) }
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            pad.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 30L, action, x, y, 0))
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun signatureTheExampleSheetLeadsToThePadWhoseDrawingIsUploaded() {
        val u = app.addUser("ann@example.com", "Secret123", "signature")

        app.logIn("ann@example.com")
        // The signature step opens as a dialog, so it is found through the dialog windows.
        assertTrue(app.waitUntil { runCatching { dialogView<View>(R.id.buttonSetupNow) }.isSuccess })
        clickInDialog(R.id.buttonSetupNow)
        // The pad's listeners are bound once it has been laid out.
        assertTrue(app.waitUntil { app.view<View>(R.id.buttonSignatureAction)?.hasOnClickListeners() == true })
        drawSignature()
        app.click(R.id.buttonSignatureAction)
        // Save trims and scales the drawing and slides up its preview, whose Approve sends it.
        val preview = BottomSheetBehavior.from(app.view<View>(R.id.bottomSheetPreview)!!)
        assertTrue(app.waitUntil { preview.state == BottomSheetBehavior.STATE_EXPANDED })
        assertTrue(app.view<ImageView>(R.id.signaturePreviewBitmap)!!.drawable != null)
        app.click(R.id.approveButton)

        assertTrue(app.waitUntil { homeShown() })
        // Approve both uploads the drawing and sets skipSignature, so the step does not come back.
        assertTrue(u.signature != null && u.signature.isNotEmpty())
        assertTrue(u.settings.getBoolean("skipSignature"))
    }

    @Test
    fun signatureDontAskAgainSkipsTheStep() {
        val u = app.addUser("ann@example.com", "Secret123", "signature")

        app.logIn("ann@example.com")
        assertTrue(app.waitUntil { runCatching { dialogView<View>(R.id.textViewNotAskAgain) }.isSuccess })
        clickInDialog(R.id.textViewNotAskAgain)

        assertTrue(app.waitUntil { homeShown() })
        assertTrue(u.settings.getBoolean("skipSignature"))
        // No signature was uploaded, only the skip flag.
        assertEquals(null, u.signature)
    }

    @Test
    fun biometricSignInReadsTheSavedCredentialsBackAndLogsInWithThem() {
        val context = RuntimeEnvironment.getApplication()
        // The fingerprint feature, detected hardware and one enrolled fingerprint together make
        // the app offer biometric sign-in.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(context.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        val u = app.addUser()

        // A login through the form saves the e-mail and password encrypted.
        app.logIn("ann@example.com")
        assertTrue(app.waitUntil { homeShown() })
        val saved = context.getSharedPreferences("FingerPrintSavedUser", 0)
        // Saving the credentials can finish after home shows, so the test waits for the password
        // key.
        assertTrue(app.waitUntil { saved.contains("password") })
        // Neither stored value contains the plain e-mail or password.
        assertFalse(saved.getString("email", "")!!.contains("ann@example.com"))
        assertFalse(saved.getString("password", "")!!.contains("Secret123"))

        // Logged out, the login screen offers the fingerprint; a recognised finger logs in with them.
        logOut()
        assertTrue(app.waitUntil { app.shown(R.id.biometricContainer) })
        // No tokens left after logout means the next login must come from the fingerprint path.
        assertTrue(u.tokens.isEmpty())
        // The shadow reports a recognised finger to the app's authentication callback.
        fingerprints.authenticationSucceeds()

        assertTrue(app.waitUntil { homeShown() })
        // The sync after login is let to finish before the tokens are counted, so exactly one new
        // token is expected.
        app.waitForSyncEnd()
        assertEquals(1, u.tokens.size)
        assertEquals(u.id, loadValidUser(Realm.getDefaultInstance())!!.id)
    }

    /** Home -> settings -> Log out, as the user does. */
    private fun logOut() {
        app.click(R.id.configButton)
        assertTrue(app.waitUntil { app.shown(R.id.settingsRecyclerView) })
        val settings = app.view<RecyclerView>(R.id.settingsRecyclerView)!!
        // Log out is the last settings entry, so the list is scrolled to it and the looper idled
        // so its row gets bound.
        settings.scrollToPosition(settings.adapter!!.itemCount - 1)
        ShadowLooper.idleMainLooper()
        var logOut: View? = app.root.findViewsWithText("Log out")
        // The matching view may be a bare text, so the walk climbs its parents to the first view
        // with a click listener. If none has one, the !! below fails the test.
        while (logOut != null && !logOut.hasOnClickListeners()) logOut = logOut.parent as? View
        logOut!!.performClick()
    }

    /**
     * Returns the first shown view whose text matches, or null when none does.
     */
    private fun View.findViewsWithText(text: String): View? =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }
}
