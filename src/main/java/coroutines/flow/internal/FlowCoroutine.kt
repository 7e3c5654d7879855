/*
 * Builds cold flows whose collect runs the given block inside a new c_2 scope coroutine. Each
 * collection therefore gets its own scope, and a ChildCancelledException reported to it counts as
 * handled.
 */
package coroutines.flow.internal

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Runs the block undispatched inside a c_2 scope coroutine
suspend fun <R> a(@BuilderInference block: suspend CoroutineScope.() -> R): R =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        val coroutine = c_2(uCont.context, uCont)
        ac.b_2.d(coroutine, coroutine, block)
    }

fun <R> scopedFlow(block: suspend CoroutineScope.(FlowCollector<R>) -> Unit): Flow<R> =
    object : Flow<R> {
        override suspend fun collect(collector: FlowCollector<R>) = a { block(collector) }
    }
