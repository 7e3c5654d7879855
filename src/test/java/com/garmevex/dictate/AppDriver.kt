package com.garmevex.dictate

import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.binding.FragmentRecorderBinding
import backend.BackendServer
import backend.Records
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import com.garmevex.speech.write.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import s3.S3Server
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.opengles.GL10

/**
 * Starts the program as Android does (launcher intent -> TproApplication -> HomeActivity) against
 * the backend and S3 stand-ins, whose addresses the app's settings are pointed at, and drives it.
 */
class AppDriver(private val withS3: Boolean = false) {

    val server: BackendServer = BackendServer.start()
    val s3: S3Server? = if (withS3) S3Server.start("dictate-uploads", "t-pro-documents-test") else null
    lateinit var controller: ActivityController<HomeActivity>

    init {
        System.setProperty("dictate.server.url", server.baseUrl())
        s3?.let { System.setProperty("dictate.s3.endpoint", it.endpoint()) }
        // The device's key store, which Robolectric lacks (the app keeps the fingerprint
        // credentials and the Intercom HMAC under keys there).
        keystore.AndroidKeyStoreStandIn.install()
        // Each test's app is a new process on a device, with its own LocalBroadcastManager. The one instance
        // outlives the test here, so a finished test's recorders, still on their screens, would hear this
        // test's broadcasts (leaving their screens, binding to and loading their queues into this RecorderService).
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    val activity: HomeActivity
        get() = controller.get()

    val root: View
        get() = activity.window.decorView

    /** Opens the app from its launcher intent, on a device with free storage. */
    fun launch(): HomeActivity {
        // StatFs reports none unless told
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000)
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        controller = Robolectric.buildActivity(HomeActivity::class.java, launch).setup()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Runs the main looper until [condition] holds; the app's work on other threads goes on meanwhile,
     * and the looper's clock goes on with it, so delayed posts run when their time comes.
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (condition()) return true
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        return condition()
    }

    /** A user the backend knows; [steps] lists the first-login steps ("eula", "phone", "mail", "signature") it still has to do. */
    fun addUser(email: String = "ann@example.com", password: String = "Secret123", vararg steps: String): Records.User =
        server.addUser(email, password).apply {
            if ("eula" !in steps) settings.put("agreed_at", "2026-01-01T00:00:00.000Z")
            if ("phone" !in steps) settings.put("skipPhone", true)
            if ("mail" !in steps) settings.put("skipEmail", true)
            if ("signature" !in steps) settings.put("skipSignature", true)
        }

    /** Opens the app from its launcher (unless [launch] is false) and sends the login form, filled as the user does. */
    fun logIn(email: String, password: String = "Secret123", launch: Boolean = true) {
        if (launch) launch()
        type(R.id.emailTextInputEditText, email)
        type(R.id.passwordTextInputEditText, password)
        click(R.id.okButton)
    }

    /** A user past the first-login steps, set up by [setUp], logs in through the login form; Home shows, its sync ended. */
    fun logInToHome(email: String = "ann@example.com", setUp: (Records.User) -> Unit = {}): Records.User {
        val user = addUser(email)
        setUp(user)
        logIn(email)
        assertTrue("Home shows after login", waitUntil(20_000) { shown(R.id.fabButton) })
        waitForSyncEnd()
        return user
    }

    /** Threads of the tests before this one in the process (a finished test's workers may still be at work). */
    private val earlierThreads = Thread.getAllStackTraces().keys

    /**
     * Waits until Home's sync has ended: Home is told so, and no worker thread this app started (ThreadExecutor's
     * "AsyncTask #n") runs a task, as the sync goes on after telling Home (groups, credentials, then the stored logs).
     */
    fun waitForSyncEnd() = assertTrue("Home's sync ends", waitUntil(30_000) {
        !activity.isSyncing && Thread.getAllStackTraces().none { (thread, stack) ->
            thread !in earlierThreads && thread.name.startsWith("AsyncTask #") && stack.none { it.methodName == "getTask" }
        }
    })

    fun <T : View> view(id: Int): T? = root.findViewById(id)

    fun shown(id: Int): Boolean = view<View>(id)?.isShown == true

    fun type(id: Int, text: String) {
        view<EditText>(id)!!.setText(text)
        ShadowLooper.idleMainLooper()
    }

    fun click(id: Int) {
        view<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The texts the screen shows: texts of visible views, hints of edit texts in brackets. */
    fun shownTexts(view: View = root): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf("[${view.hint ?: ""}] ${view.text}")
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private val services = HashMap<Class<*>, android.app.Service>()

    /** The app's service of class [cls], created once and bound as Android binds it. */
    fun <T : android.app.Service> service(cls: Class<T>): T = cls.cast(services.getOrPut(cls) {
        val context = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(cls).create().get()
        org.robolectric.Shadows.shadowOf(context).setComponentNameAndServiceForBindService(
            android.content.ComponentName(context, cls), service.onBind(android.content.Intent(context, cls)))
        service
    })

    /** The next service of class [type] the app started, the ones before it skipped (Robolectric records started services). */
    fun startedService(type: Class<*>): Intent? =
        generateSequence { Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .firstOrNull { it.component?.className == type.name }

    /** Android's part: hands the services the app started their intents, creating them once. */
    fun deliverStartedServices() {
        val shadow = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = shadow.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            service(Class.forName(intent.component!!.className) as Class<android.app.Service>).onStartCommand(intent, 0, 1)
        }
    }

    /** As [waitUntil], playing Android's part meanwhile for the services the app starts. */
    fun waitWithServices(timeoutMs: Long = 15_000, condition: () -> Boolean) = waitUntil(timeoutMs) {
        deliverStartedServices()
        condition()
    }

    /** The screen's fragments, nested ones included. */
    fun fragments(fm: FragmentManager = activity.supportFragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The shown fragment (or dialog) of class [T]: added, with its view. */
    inline fun <reified T : Fragment> shown(): T? = fragments().filterIsInstance<T>().firstOrNull { it.isAdded && it.view != null }

    fun recorder(): RecorderFragment? = fragments().filterIsInstance<RecorderFragment>().firstOrNull { it.isAdded }

    /** Home's record button opens the recorder on a new dictation. */
    fun openRecorder(): RecorderFragment {
        service(RecorderService::class.java)
        createTimelineSurfaces()
        click(R.id.fabButton)
        assertTrue("the recorder shows", waitWithServices { recorder()?.ready() == true })
        return recorder()!!
    }

    /** The GL thread's part: a recorder's timeline gets its surface when the recorder's view is created. */
    fun createTimelineSurfaces() = activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment,
                                               v: View, savedInstanceState: android.os.Bundle?) {
                if (f !is RecorderFragment) return
                val renderer = rendererOf(f)
                renderer.onSurfaceCreated(null as GL10?, null)
                renderer.onSurfaceChanged(null as GL10?, 1080, 400)
            }
        }, true)

    /** What the recorder's timeline draws with. */
    fun rendererOf(f: RecorderFragment): app.gl.WaveformRenderer {
        val view = (f.getBinding() as FragmentRecorderBinding).timelineView
        val field = view.javaClass.getDeclaredField("renderer").apply { isAccessible = true }
        return field.get(view) as app.gl.WaveformRenderer
    }

    fun stop() {
        System.clearProperty("dictate.server.url")
        System.clearProperty("dictate.s3.endpoint")
        server.stop()
        s3?.stop()
    }
}
