/*
 * Closes a Closeable so a close failure never hides an earlier error: with a cause, the failure is
 * added to it as suppressed. A null closeable does nothing.
 */
package app.util.io

import java.io.Closeable

object CloseableUtils {

    fun closeWithSuppressed(closeable: Closeable?, cause: Throwable?) {
        when {
            closeable == null -> Unit
            cause == null -> closeable.close()
            else ->
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
        }
    }
}
