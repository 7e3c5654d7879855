/*
 * Decodes an IntArray element by element into an IntArrayBuilder, and toBuilder wraps an existing
 * array so that new elements follow its current contents.
 */
package serialization.builtins

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.internal.PrimitiveArraySerializer

/**
 * Serializer for [IntArray].
 */
internal object IntArraySerializer : PrimitiveArraySerializer<Int, IntArray, IntArrayBuilder>(Int.serializer()) {
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: IntArrayBuilder, checkIndex: Boolean) {
        // The value is appended at the builder's end whatever the index, so elements must arrive
        // in index order.
        builder.append(decoder.decodeIntElement(descriptor, index))
    }
    override fun IntArray.toBuilder(): IntArrayBuilder = IntArrayBuilder(this)
    override fun empty(): IntArray = IntArray(0)
}
