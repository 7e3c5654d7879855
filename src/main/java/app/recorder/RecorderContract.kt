package app.recorder

/**
 * What the main navigator asks of the recorder screen when the user leaves it.
 */
interface RecorderContract {

    /**
     * Saves or discards the recording as the back button would, then runs onClosed once the
     * recorder has finished with it.
     */
    fun requestClose(onClosed: () -> Unit)

    /**
     * Handles the back button on the recorder screen.
     */
    fun close()
}
