/*
 * Runs the request functions, with a 500 ms read timeout, against the in-memory backend that each
 * test instance starts on loopback and stops after the test. One test sends a comment with a token
 * the backend never issued and expects a 401 well inside four seconds. The other aims get at a
 * host that can't resolve, a socket that never answers and one that closes at once, and expects a
 * different local error code for each.
 */
package com.garmevex.dictate.rules.domain.request

import backend.BackendServer
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RequestTest {

    private val server = BackendServer.start()
    private val client = OkHttpClient.Builder().readTimeout(500, TimeUnit.MILLISECONDS).build()

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun aCommentWithARevokedTokenFailsAtOnceWithoutRetrying() {
        var failure: ErrorMessage? = null
        val started = System.nanoTime()

        addTaskComment(client, server.baseUrl(), "no-such-token", 1, "ok", null, success = {}, error = { failure = it })

        assertEquals(401, failure!!.code)
        assertTrue(System.nanoTime() - started < TimeUnit.SECONDS.toNanos(4))
    }

    @Test
    fun transportFailuresGetTheLocalCodes() {
        fun codeOf(url: String): Int {
            var code = 0
            get(client, url, result = { _, _ -> }, error = { code = it.code })
            return code
        }
        assertEquals(NO_INTERNET_CONNECTION, codeOf("http://no-such-host.invalid/"))

        ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { silent ->
            thread(isDaemon = true) { runCatching { silent.accept().use { Thread.sleep(2000) } } }
            // The accepted connection is held for 2000 ms with no reply, well past the client's
            // 500 ms read timeout.
            assertEquals(TIMEOUT, codeOf("http://127.0.0.1:${silent.localPort}/"))
        }
        ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { closing ->
            thread(isDaemon = true) { runCatching { closing.accept().close() } }
            // The connection is closed with no response at all.
            assertEquals(IO_EXCEPTION, codeOf("http://127.0.0.1:${closing.localPort}/"))
        }
    }
}
