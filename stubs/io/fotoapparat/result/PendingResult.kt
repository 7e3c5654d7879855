// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// a value that becomes ready later; listeners are called on the main thread.
package io.fotoapparat.result

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Executors

class PendingResult<T> internal constructor() {
    private var done = false
    private var value: T? = null
    private val listeners = mutableListOf<WhenDoneListener<T>>()

    fun whenDone(listener: WhenDoneListener<T>) {
        main.post { if (done) listener.whenDone(value) else listeners.add(listener) }
    }

    internal fun complete(result: T?) {
        main.post {
            done = true
            value = result
            listeners.toList().forEach { it.whenDone(result) }
            listeners.clear()
        }
    }

    /** A result made from this one's value by block, run on a background thread. */
    internal fun <R> then(block: (T) -> R): PendingResult<R> {
        val next = PendingResult<R>()
        whenDone(object : WhenDoneListener<T> {
            override fun whenDone(result: T?) {
                if (result == null) next.complete(null) else worker.execute {
                    next.complete(try { block(result) } catch (e: Exception) { Log.e("Fotoapparat", "result failed", e); null })
                }
            }
        })
        return next
    }

    private companion object {
        val main by lazy { Handler(Looper.getMainLooper()) }
        val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "fotoapparat-result").apply { isDaemon = true } }
    }
}
