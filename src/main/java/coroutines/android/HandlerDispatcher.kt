/*
 * Declares the sealed base for main-thread dispatchers that also implement Delay, keeping the
 * inherited timeout scheduling.
 */
package coroutines.android

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.MainCoroutineDispatcher

/** [MainCoroutineDispatcher] base class for Android handler-backed dispatchers. */
sealed class HandlerDispatcher : MainCoroutineDispatcher(), Delay {
    override fun invokeOnTimeout(
        timeMillis: Long,
        block: Runnable,
        context: CoroutineContext,
    ): DisposableHandle {
        // Forwards all three arguments unchanged, so the returned handle cancels whatever the
        // inherited implementation scheduled.
        return super.invokeOnTimeout(timeMillis, block, context)
    }
}
