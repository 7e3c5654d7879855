package com.garmevex.dictate

import com.garmevex.speech.write.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The program's start: the launcher intent opens HomeActivity through TproApplication, with the
 * backend and S3 stand-ins, and the login form shows. `mvn test -Dtest=StartTest` is the README's
 * start command: it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app = AppDriver(withS3 = true)

    @After
    fun stop() = app.stop()

    @Test
    fun theLauncherOpensTheLoginForm() {
        val activity = app.launch()

        println("Screen of ${activity.application.javaClass.simpleName} / ${activity.javaClass.simpleName}:")
        app.shownTexts().forEach { println("  $it") }

        assertTrue(activity.application is TproApplication)
        assertTrue(listOf(R.id.emailTextInputEditText, R.id.passwordTextInputEditText, R.id.okButton).all { app.shown(it) })
    }
}
