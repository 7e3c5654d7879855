package com.garmevex.dictate

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.speech.write.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import s3.S3Server

/**
 * The program's start, as Android does it: the launcher intent opens HomeActivity (the application
 * being TproApplication) against the backend and S3 stand-ins; the screen's texts are printed.
 * `mvn test -Dtest=StartTest` is the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private lateinit var server: BackendServer
    private lateinit var s3: S3Server

    @Before
    fun startServers() {
        server = BackendServer.start()
        s3 = S3Server.start("dictate-uploads", "t-pro-documents-test")
        System.setProperty("dictate.server.url", server.baseUrl())
        System.setProperty("dictate.s3.endpoint", s3.endpoint())
    }

    @After
    fun stopServers() {
        System.clearProperty("dictate.server.url")
        System.clearProperty("dictate.s3.endpoint")
        server.stop()
        s3.stop()
    }

    @Test
    fun theLauncherOpensTheLoginForm() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        ShadowLooper.idleMainLooper()

        val root = activity.window.decorView
        println("Screen of ${context.javaClass.simpleName} / ${activity.javaClass.simpleName}:")
        shownTexts(root).forEach { println("  $it") }

        assertTrue(context is TproApplication)
        for (id in listOf(R.id.emailTextInputEditText, R.id.passwordTextInputEditText, R.id.okButton)) {
            assertTrue(root.findViewById<View>(id)?.isShown == true)
        }
    }

    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf("[${view.hint ?: ""}] ${view.text}")
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
