package random

/** Creates a message string with lower and upper bounds for an exception to be thrown
 * when a range is empty.
 */
internal fun rangeEmptyMessage(from: Any, until: Any): String = "Random range is empty: [$from, $until)."

internal fun checkRange(from: Int, until: Int) {
    // Rejects until <= from, since a half-open range must hold at least one value.
    require(until > from) { rangeEmptyMessage(from, until) }
}

/** Returns a floor of log base 2 for this [Int]. */
internal fun log2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

public fun Random2.nextIntInRange(range: IntRange): Int {
    if (range.isEmpty())
        throw IllegalArgumentException("Cannot get random in empty range: $range")

    return when {
        // last + 1 would overflow at Int.MAX_VALUE, so that case shifts down by one instead. For
        // example, 5..MAX_VALUE becomes nextInt(4, MAX_VALUE) + 1.
        range.last < Int.MAX_VALUE -> nextInt(range.first, range.last + 1)
        range.first > Int.MIN_VALUE -> nextInt(range.first - 1, range.last) + 1
        else -> nextInt()
    }
}

/**
 * Return int value composed from higher [topBitCount] bits of an [Int]
 * */
internal fun Int.takeUpperBits(topBitCount: Int): Int =
    (this ushr (32 - topBitCount)) and (-topBitCount shr 31)
