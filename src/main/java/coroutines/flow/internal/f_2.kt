package coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

/**
 * No-op implementation of [FlowCollector].
 */
object f_2 : FlowCollector<Any?> {
    /**
     * Every value is dropped; emit returns without suspending.
     */
    override suspend fun emit(value: Any?) {
    }
}
