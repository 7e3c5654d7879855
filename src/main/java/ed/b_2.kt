/*
 * Works on UTF-8 bytes and hex text. It maps a code point position in a byte array to its UTF-16
 * char index, parses single hex digits, and copies a ByteString range into an okio Buffer. It also
 * keeps a lowercase hex alphabet. The public methods a and b only forward to the private c and e.
 */
package ed

import okio.ByteString

object b_2 {
    fun a(bytes: ByteArray, offset: Int): Int =
        c(bytes, offset)

    fun b(c: Char): Int = e(c)

    // Walks the UTF-8 bytes and returns the UTF-16 char index of the code point at [offset],
    // or -1 if a malformed sequence or a control character other than \n and \r comes first.
    private fun c(bytes: ByteArray, offset: Int): Int {
        // i counts bytes consumed, codePoints counts decoded code points, and charIndex counts
        // UTF-16 units before the current code point.
        var i = 0
        var codePoints = 0
        var charIndex = 0
        while (i < bytes.size) {
            val b0 = bytes[i].toInt()
            when {
                b0 >= 0 -> {
                    i++
                    if (codePoints++ == offset) return charIndex
                    if ((b0 != 0x0A && b0 != 0x0D && (b0 in 0x00..0x1F || b0 in 0x7F..0x9F)) || b0 == 0xFFFD) return -1
                    charIndex += if (b0 < 0x10000) 1 else 2
                }
                // Bytes are signed, so lead bytes 110xxxxx shift to -2; for example 0xC3 is -61,
                // and -61 shr 5 is -2.
                b0 shr 5 == -2 -> {
                    // A truncated sequence still answers when offset points exactly here;
                    // otherwise the result is -1.
                    if (i + 1 >= bytes.size) return if (codePoints == offset) charIndex else -1
                    val b1 = bytes[i + 1].toInt()
                    if (b1 and 0xC0 != 0x80) return if (codePoints == offset) charIndex else -1
                    // The XOR constant strips the UTF-8 marker bits.
                    val cp = (b0 shl 6) xor b1 xor 0xF80
                    // For C3 A9 the XOR gives 0xE9; any value below 0x80 is an overlong form and
                    // is rejected.
                    if (cp < 0x80) return if (codePoints == offset) charIndex else -1
                    i += 2
                    if (codePoints++ == offset) return charIndex
                    if ((cp != 0x0A && cp != 0x0D && (cp in 0x00..0x1F || cp in 0x7F..0x9F)) || cp == 0xFFFD) return -1
                    charIndex += if (cp < 0x10000) 1 else 2
                }
                // Three-byte lead bytes 1110xxxx shift right by 4 to -2.
                b0 shr 4 == -2 -> {
                    if (i + 2 >= bytes.size) return if (codePoints == offset) charIndex else -1
                    val b1 = bytes[i + 1].toInt()
                    if (b1 and 0xC0 != 0x80) return if (codePoints == offset) charIndex else -1
                    val b2 = bytes[i + 2].toInt()
                    if (b2 and 0xC0 != 0x80) return if (codePoints == offset) charIndex else -1
                    val cp = (b0 shl 12) xor (b1 shl 6) xor b2 xor 0xFFFE1F80.toInt()
                    // Overlong three-byte forms below 0x800 and surrogate values are rejected.
                    if (cp < 0x800) return if (codePoints == offset) charIndex else -1
                    if (cp in 0xD800..0xDFFF) return if (codePoints == offset) charIndex else -1
                    i += 3
                    if (codePoints++ == offset) return charIndex
                    if ((cp != 0x0A && cp != 0x0D && (cp in 0x00..0x1F || cp in 0x7F..0x9F)) || cp == 0xFFFD) return -1
                    charIndex += if (cp < 0x10000) 1 else 2
                }
                // Four-byte lead bytes 11110xxx shift right by 3 to -2.
                b0 shr 3 == -2 -> {
                    if (i + 3 >= bytes.size) return if (codePoints == offset) charIndex else -1
                    val b1 = bytes[i + 1].toInt()
                    if (b1 and 0xC0 != 0x80) return if (codePoints == offset) charIndex else -1
                    val b2 = bytes[i + 2].toInt()
                    if (b2 and 0xC0 != 0x80) return if (codePoints == offset) charIndex else -1
                    val b3 = bytes[i + 3].toInt()
                    if (b3 and 0xC0 != 0x80) return if (codePoints == offset) charIndex else -1
                    val cp = (b0 shl 18) xor (b1 shl 12) xor (b2 shl 6) xor b3 xor 0x381F80
                    // Values above 0x10FFFF, surrogates and overlong forms below 0x10000 are
                    // rejected.
                    if (cp > 0x10FFFF) return if (codePoints == offset) charIndex else -1
                    if (cp in 0xD800..0xDFFF) return if (codePoints == offset) charIndex else -1
                    if (cp < 0x10000) return if (codePoints == offset) charIndex else -1
                    i += 4
                    if (codePoints++ == offset) return charIndex
                    if ((cp != 0x0A && cp != 0x0D && (cp in 0x00..0x1F || cp in 0x7F..0x9F)) || cp == 0xFFFD) return -1
                    // Code points above 0xFFFF take two UTF-16 units, a surrogate pair.
                    charIndex += if (cp < 0x10000) 1 else 2
                }
                else -> return if (codePoints == offset) charIndex else -1
            }
        }
        // An offset at or past the last code point yields the total UTF-16 length of the decoded
        // text.
        return charIndex
    }

    /**
     * Writes byteCount bytes of source, starting at offset, into buffer.
     */
    fun d(source: ByteString, buffer: okio.Buffer, offset: Int, byteCount: Int) {
        buffer.write(source.toByteArray(), offset, byteCount)
    }

    /**
     * Accepts both letter cases: 'b' gives 11 and 'F' gives 15; any other character throws.
     */
    private fun e(c: Char): Int =
        if (c in '0'..'9') c - '0' else if (c in 'a'..'f') c - 'a' + 10 else if (c in 'A'..'F') c - 'A' + 10 else throw IllegalArgumentException("Unexpected hex digit: $c")

    /**
     * Java callers read this through f(); index n holds the lowercase hex digit for n.
     */
    @get:JvmName("f")
    val a = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
}
