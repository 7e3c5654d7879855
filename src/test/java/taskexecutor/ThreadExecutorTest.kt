/*
 * Checks ThreadExecutor in two ways. Twenty serial interactors must finish one by one, in the
 * order they were given. After an interactor is refused because every thread and the queue are
 * taken, the executor must still run interactors given later.
 */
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
                    // Earlier interactors sleep longer (0 sleeps 20 ms, 19 sleeps 1 ms), so if any
                    // two ran at once the later one would finish first and break the order.
                    Thread.sleep((20 - i).toLong())
                    order.add(i)
                    done.countDown()
                }
            })
        }

        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals((0 until 20).toList(), order)
    }

    @Test
    fun aRejectedInteractorLeavesThePoolRunningLaterOnes() {
        val executor = ThreadExecutor()
        val release = CountDownLatch(1)
        val blocking = object : Interactor {
            override fun run() { release.await() }
        }
        // Every thread busy and the queue full: the next interactor is rejected.
        repeat(executor.maximumPoolSize + 128) { executor.run(false, blocking) }
        executor.run(false, object : Interactor { override fun run() {} })
        // Releasing the blocked interactors frees the threads before the last interactor is given.
        release.countDown()

        val later = CountDownLatch(1)
        executor.run(false, object : Interactor { override fun run() { later.countDown() } })
        assertTrue(later.await(5, TimeUnit.SECONDS))
    }
}
