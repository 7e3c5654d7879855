package app.callback

/**
 * A home tab told of the playback progress of one of its tasks.
 */
interface ChildEventListener {
    fun notifyChildTabEvent(event: Int, uuid: Long)
}
