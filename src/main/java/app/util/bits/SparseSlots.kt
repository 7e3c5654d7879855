/*
 * Stores up to ten Int values by index, with a bitmask recording which indices have been written;
 * the typed getters read one slot and return a fixed fallback when its bit is clear.
 */
package app.util.bits

/**
 * Sparse property slot container backed by a bitmask and array of values
 */
class SparseSlots {
    /**
     * Bit i is set once slot i is written; nothing here ever clears a bit.
     */
    private var mask = 0
    private val slots = IntArray(MAX_SPRITE_PROPERTIES)

    /**
     * Reads without checking the mask, so a slot never written gives 0; an index outside 0..9
     * throws.
     */
    operator fun get(i: Int): Int = slots[i]
    fun hasProp1(): Int =
        if (mask and 0b10 != 0) {
            this[1]
        } else {
            -1
        }

    /**
     * Tests bit 7 (0b1000_0000); if slot 7 was never written the result is 0xFFFF.
     */
    fun hasProp7(): Int =
        if (mask and 0b1000_0000 != 0) {
            this[7]
        } else {
            0xFFFF
        }

    fun hasProp4(): Int =
        if (mask and 0b0001_0000 != 0) {
            this[4]
        } else {
            Int.MAX_VALUE
        }

    fun hasProp5OrDefault(default: Int): Int =
        if (mask and 0b0010_0000 != 0) {
            this[5]
        } else {
            default
        }

    fun hasValue(i: Int): Boolean =
        mask and (1 shl i) != 0

    /**
     * Copies only slots set in other, so values here at indices that other leaves unset are kept.
     */
    fun putAll(other: SparseSlots) {
        for (i in 0 until MAX_SPRITE_PROPERTIES) {
            if (other.hasValue(i)) {
                this[i] = other[i]
            }
        }
    }

    /**
     * Indices outside 0..9 are ignored; returning this lets s.set(1, 5).set(4, 2) chain, after
     * which hasProp1() gives 5 and size() gives 2.
     */
    operator fun set(i: Int, value: Int): SparseSlots {
        if (i in 0 until slots.size) {
            mask = mask or (1 shl i)
            slots[i] = value
        }

        return this
    }

    /**
     * Counts set bits, so writing slots 1, 4 and then 1 again gives 2.
     */
    fun size(): Int =
        mask.countOneBits()

    companion object {
        private const val MAX_SPRITE_PROPERTIES = 10
    }
}
