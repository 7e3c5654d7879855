package listener

/**
 * Told when a list has shown its row at position, so that the next page can be asked for.
 */
interface EndOfListListener {
    fun onEndReached(position: Int)
}
