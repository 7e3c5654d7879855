/*
 * Turns values into JSON text. Strings are escaped and quoted. render dispatches on the value's
 * type: maps get string keys and go to toJsonObject, lists go through fromList, and both are
 * rendered again. Doubles, floats and null are written directly, and any other value is written as
 * the text from a converter looked up for it.
 */
package json

import app.converter.ConverterFinder.ConverterFinderDefaults.findConverter
import java.text.DecimalFormat

/**
 * Renders values as JSON text.
 */
public object JsonRenderer {
    /**
     * Scientific notation with one integer digit and one to five fraction digits, e.g. 1234.5
     * formats as 1.2345E3.
     */
    private val numberFormat = DecimalFormat("0.0####E0;-0.0####E0")

    private fun Appendable.appendQuoted(obj: String): Appendable {
        val result = this
        return result.apply {
            append("\"")
            append(escape(obj))
            append("\"")
        }
    }

    /**
     * Escapes quotes, backslashes, control characters and characters in the
     * ranges U+007F..U+009F and U+2000..U+20FF.
     */
    public fun escape(s: String): String {
        val sb = StringBuilder()
        for (ch in s) {
            when (ch) {
                '"' -> sb.append("\\").append(ch)
                '\\' -> sb.append(ch).append(ch)
                '\b' -> sb.append("\\b")
                '\u000c' -> sb.append("\\f")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                else -> {
                    if (ch.needsUnicodeEscape) {
                        sb.append("\\u").append(Integer.toHexString(ch.code).padStart(4, '0'))
                    } else {
                        sb.append(ch)
                    }
                }
            }
        }
        return sb.toString()
    }

    /**
     * Puts the string into double quotes after escaping it.
     */
    public fun quote(s: String): String {
        return StringBuilder().appendQuoted(s).toString()
    }

    public tailrec fun Any?.render(writer: Appendable, openNewBlock: Boolean, blockIndent: Boolean, indent: Int) {
        // Maps, lists and pairs are converted and rendered again
        when (this) {
            is JsonSerializable -> return this.render(writer, openNewBlock, blockIndent, indent)
            is String -> return writer.appendQuoted(obj = this).run {}
            is Map<*, *> -> return mapKeys {
                // Keys are stringified with toString, so a null key becomes "null", and keys with
                // equal text collapse with the later entry winning.
                it.key.toString()
            }.mapValues { it.value }.toJsonObject().render(writer, openNewBlock, blockIndent, indent)
            is List<*> -> return fromList(this).render(writer, openNewBlock, blockIndent, indent)
            is Pair<*, *> -> return second.render(
                writer.appendQuoted(obj = first.toString()).append(": "),
                openNewBlock,
                blockIndent,
                indent
            )
        }

        // Only non-container values reach here, since every branch above returns.
        when (this) {
            is Double, is Float -> {
                // With blockIndent set, 0.5 is written as 5.0E-1; otherwise Kotlin's toString
                // gives 0.5.
                writer.append(if (blockIndent) numberFormat.format(this) else this.toString())
            }
            null -> writer.append("null")
            else -> {
                // Anything else, such as integers or booleans, is written as the text its
                // converter returns.
                writer.append(JsonMapper().findConverter(this).convert(this))
            }
        }
    }

    private val Char.needsUnicodeEscape: Boolean
        inline get() = this in '\u0000'..'\u001f' || this in '\u007f'..'\u009f' || this in '\u2000'..'\u20ff'
}
