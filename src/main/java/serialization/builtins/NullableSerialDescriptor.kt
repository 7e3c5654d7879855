package serialization.builtins

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.internal.CachedNames
import kotlinx.serialization.internal.cachedSerialNames

/**
 * A wrapper around the serial descriptor of a type that *may be nullable*.
 * This does not concern any element descriptors (i.e. list or set value descriptors).
 *
 * Instances of this class wrap a [SerialDescriptor] of a non-nullable type,
 * and return `true` when the [isNullable] property is queried.
 * The [serialName] is the original followed by a single question mark (`?`).
 */
internal class NullableSerialDescriptor(
    val original: SerialDescriptor
) : SerialDescriptor, CachedNames {

    /**
     * For example, an original named "Foo" gives "Foo?". This lets the nullable and non-nullable
     * forms be told apart by name.
     */
    override val serialName: String = original.serialName + '?'

    override val isNullable: Boolean get() = true

    override val serialNames: Set<String> = original.cachedSerialNames()

    override fun getElementIndex(name: String): Int = original.getElementIndex(name)
    // the following members are all forwarded through [original]

    override val kind: SerialKind get() = original.kind
    override val elementsCount: Int get() = original.elementsCount
    override fun getElementName(index: Int): String = original.getElementName(index)
    override fun getElementAnnotations(index: Int): List<Annotation> = original.getElementAnnotations(index)
    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)
    override val annotations: List<Annotation> get() = original.annotations
    override val isInline: Boolean get() = original.isInline
    override fun isElementOptional(index: Int): Boolean = original.isElementOptional(index)

    override fun toString(): String = "$original?"

    /**
     * Multiplying by 31 keeps the wrapper's hash apart from its original's in the usual case,
     * matching equals, under which a wrapper never equals its original.
     */
    override fun hashCode(): Int = original.hashCode() * 31

    /**
     * Two wrappers are equal exactly when their originals are equal. No other state takes part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NullableSerialDescriptor) return false

        if (original != other.original) return false
        return true
    }
}
