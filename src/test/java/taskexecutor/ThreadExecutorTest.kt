package taskexecutor

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadExecutorTest {

    @Test
    fun runsTheInteractorInTheBackgroundAndPostsItsResultToTheMainThread() {
        val mainThread = Looper.getMainLooper().thread
        val done = CountDownLatch(1)
        var workerThread: Thread? = null
        var resultThread: Thread? = null
        var result = 0
        val poster = MainThreadPoster()

        ThreadExecutor().run(interactor = object : Interactor {
            override fun run() {
                workerThread = Thread.currentThread()
                val value = 6 * 7
                poster.post {
                    result = value
                    resultThread = Thread.currentThread()
                }
                done.countDown()
            }
        })

        assertTrue(done.await(5, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(42, result)
        assertEquals(mainThread, resultThread)
        assertNotEquals(mainThread, workerThread)
    }

    @Test
    fun serialInteractorsRunOneAtATimeInTheOrderGiven() {
        val order = Collections.synchronizedList(mutableListOf<Int>())
        val done = CountDownLatch(20)
        val executor = ThreadExecutor()
        for (i in 0 until 20) {
            executor.run(true, object : Interactor {
                override fun run() {
                    Thread.sleep((20 - i).toLong())
                    order.add(i)
                    done.countDown()
                }
            })
        }

        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals((0 until 20).toList(), order)
    }
}
