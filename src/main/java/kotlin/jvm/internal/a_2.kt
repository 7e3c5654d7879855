package kotlin.jvm.internal

import java.util.NoSuchElementException

/**
 * An [Iterator] that iterates over the [Array] it holds.
 */
private class a_2<out T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0

    /**
     * Returns `true` if the iteration has more elements.
     */
    override fun hasNext(): Boolean {
        return index < array.size
    }

    /**
     * Returns the next element in the iteration.
     */
    override fun next(): T {
        try {
            // index is advanced before the access fails, so it is stepped back. hasNext then stays
            // false and later calls keep throwing NoSuchElementException.
            return array[index++]
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
