package coroutines.flow.internal

import kotlinx.coroutines.flow.internal.ChildCancelledException
import kotlinx.coroutines.internal.x_2

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Scope coroutine used by [a]; a [ChildCancelledException] passed to [E] is treated as handled.
 */
internal class c_2<T>(context: CoroutineContext, uCont: Continuation<T>) :
        x_2<T>(context, uCont) {
    /**
     * Returning true treats ChildCancelledException as handled; any other throwable goes to z,
     * whose result is returned.
     */
    override fun E(e: Throwable): Boolean {
        if (e is ChildCancelledException) return true
        return z(e)
    }
}
