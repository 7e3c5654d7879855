/*
 * Base of the JSON token types; value tokens compare equal by their values, and every token prints
 * as source-like text.
 */
package json.token

internal sealed class JsonToken {

    /**
     * Maps every value token to NullValueToken, so token kinds can be compared without comparing
     * values.
     */
    internal fun normalized(): JsonToken {
        return if (this is ValueToken<*>) NullValueToken else this
    }

    /**
     * VALUEについてはweakに比較する
     */
    override fun equals(other: Any?) = super.equals(other) || this is ValueToken<*> && other is ValueToken<*> && (this.value == other.value)

    override fun hashCode() = this::class.java.hashCode()

    /**
     * String values print with quotes, so ab becomes "ab", while other values use their own
     * toString.
     */
    override fun toString() = when (this) {
        is ValueToken<*> -> if (value is String) "\"$value\"" else value.toString()
        is NullValueToken -> "a value"
        is BeginObjectToken -> "{"
        is EndObjectToken -> "}"
        is BeginArrayToken -> "["
        is EndArrayToken -> "]"
        is CommaToken -> ","
        is ColonToken -> ":"
        is EndOfInputToken -> "EOF"
    }
}
