/*
 * Forwards a failed Play services task's exception to LoggerDelegate.emitter when one is set;
 * callers share the single companion instance.
 */
package app.push2

import com.google.android.gms.tasks.OnFailureListener
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

class LoggingFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        LoggerDelegate.emitter?.invoke(exception)
    }

    companion object {
        val instance: LoggingFailureListener = LoggingFailureListener()
    }
}
