/*
 * Collects Int values into a growing array, where the supplied array's elements count as already
 * written and build returns an exact-size copy.
 */
package serialization.builtins

import kotlinx.serialization.internal.PrimitiveArrayBuilder

internal class IntArrayBuilder(bufferWithData: IntArray): PrimitiveArrayBuilder<IntArray>() {
    private var buffer: IntArray = bufferWithData
    private var size: Int = bufferWithData.size

    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(requiredCapacity: Int) {
        val oldBuffer = buffer
        if (oldBuffer.size < requiredCapacity) {
            // Takes the larger of the request and twice the old size: a buffer of 10 asked for 11
            // grows to 20.
            buffer = oldBuffer.copyOf(requiredCapacity.coerceAtLeast(oldBuffer.size * 2))
        }
    }

    override fun position(): Int = size
    fun append(element: Int) {
        ensureCapacity()
        val pos = position()
        buffer[pos] = element
        size = pos + 1
    }

    override fun build(): IntArray = buffer.copyOf(position())
}
