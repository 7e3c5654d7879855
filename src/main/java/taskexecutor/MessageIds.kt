package taskexecutor

/**
 * The message id handled by [MainThreadHandler].
 */
internal object MessageIds {

    /**
     * Only messages with this what value run the pending action.
     */
    val messageWhat: Int = 1
}
