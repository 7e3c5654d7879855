package coroutines.flow.internal

import kotlin.coroutines.CoroutineContext

/**
 * Context element that carries the throwable [g] under its own key.
 */
class b_2(@JvmField val g: Throwable) : CoroutineContext.Element {

    /**
     * The companion is the key, so context[b_2] finds this element.
     */
    companion object a_2 : CoroutineContext.Key<b_2>

    override val key: CoroutineContext.Key<*> = a_2
}
