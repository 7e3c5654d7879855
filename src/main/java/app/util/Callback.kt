package app.util

/**
 * Generic callback
 */
interface Callback {
    /**
     * Takes no arguments, so the implementer must capture any state it needs.
     */
    fun onTrigger()
}
