/*
 * Gathers Short values into a growing array. The supplied array's elements count as already
 * written, append writes at the current size, and build trims the result to that size.
 */
package serialization.builtins

import kotlinx.serialization.internal.PrimitiveArrayBuilder

/**
 * A builder type that is used to collect primitive array values.
 */
internal class ShortArrayBuilder(bufferWithData: ShortArray): PrimitiveArrayBuilder<ShortArray>() {
    private var buffer: ShortArray = bufferWithData
    private var size: Int = bufferWithData.size

    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(requiredCapacity: Int) {
        val oldBuffer = buffer
        if (oldBuffer.size < requiredCapacity) {
            buffer = oldBuffer.copyOf(requiredCapacity.coerceAtLeast(oldBuffer.size * 2))
        }
    }

    override fun position(): Int = size
    fun append(element: Short) {
        // Uses the base class's default capacity request, made before the write.
        ensureCapacity()
        val pos = position()
        buffer[pos] = element
        size = pos + 1
    }

    override fun build(): ShortArray = buffer.copyOf(position())
}
