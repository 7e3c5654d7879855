package taskexecutor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadExecutorTest {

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
