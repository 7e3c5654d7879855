/*
 * Posts lambdas to the main looper through a lazily created MainThreadHandler, wrapping each one
 * in a PostedRunnable. The result is Handler.post's, which is false when the looper is exiting.
 */
package taskexecutor

import android.os.Looper

class MainThreadPoster : TaskPoster {

    private val handlerLazy = lazy(MainHandlerFactory)
    private val handler: MainThreadHandler
        get() = handlerLazy.value

    override fun post(runnable: () -> Unit): Boolean = handler.post(PostedRunnable(runnable))


    private object MainHandlerFactory : () -> MainThreadHandler {

        override fun invoke(): MainThreadHandler = MainThreadHandler(Looper.getMainLooper())
    }


}

internal class PostedRunnable(private val runnable: () -> Unit) : Runnable {

    override fun run() {
        runnable.invoke()
    }
}
