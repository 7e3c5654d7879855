package app.util

/**
 * Implementation of Java's Runnable interface using Kotlin's closures.
 */
class RunnableAction(private val action: () -> Unit) : Runnable {
    /**
     * Lets a Kotlin lambda be passed wherever a Runnable is required.
     */
    override fun run() {
        action.invoke()
    }
}
