/*
 * Acts as the error callback for a retried action. It logs when asked and pauses two seconds for
 * retryable errors. It reruns the shared action until the shared counter reaches five, then calls
 * onGiveUp.
 */
package app.pem

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import kotlin.jvm.internal.Ref

class RetryOnFailure(
    private val attempts: Ref.IntRef,
    private val retryAction: Ref.ObjectRef<() -> Unit>,
    private val onGiveUp: () -> Unit
) : (Exception?, Boolean, Boolean) -> Unit {
    override fun invoke(error: Exception?, isRetryable: Boolean, shouldLog: Boolean) {
        if (shouldLog && error != null) {
            LoggerDelegate.emitter?.invoke(error)
        }
        if (isRetryable) {
            Thread.sleep(2000L)
        }
        attempts.element++
        if (attempts.element < 5) {
            retryAction.element.invoke()
        } else {
            onGiveUp()
        }
    }
}
