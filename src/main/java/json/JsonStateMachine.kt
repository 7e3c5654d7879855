/*
 * Drives parsing from a table of processors keyed by parser state and token type.
 * registerProcessor fills the table. process looks up the current state with the incoming token
 * and returns whatever state object that processor produces. An unregistered pair ends lenient
 * parsing at EOF, while strict mode throws and lists the token types accepted in that state.
 */
package json

import com.beust.klaxon.KlaxonException
import json.token.JsonToken

internal class JsonStateMachine(private val strict: Boolean) {
    private val processors = HashMap<TokenStatus, (FieldFormatter, JsonToken) -> FieldFormatter>()

    /**
     * Joins the expected token types as "a, b or c".
     */
    object ExpectedFormatter : (List<String>) -> String {
        override fun invoke(l: List<String>): String {
            val sb = StringBuilder()
            l.forEachIndexed { index, word ->
                when {
                    // The last word gets " or " before it and middle words get ", ", e.g. [a, b,
                    // c] gives "a, b or c".
                    index == l.size - 1 -> sb.append(" or ")
                    index > 0 -> sb.append(", ")
                }
                sb.append(word)
            }
            return sb.toString()
        }
    }

    fun process(world: FieldFormatter, token: JsonToken): FieldFormatter {
        val key = TokenStatus(world.status, token.tokenType)

        val processor = processors[key]
        return if (processor != null) {
            processor.invoke(world, token)
        } else {
            // In lenient mode, a missing processor ends parsing with the EOF state instead of
            // throwing.
            if (!strict) return FieldFormatter(ParserState.EOF)
            this@JsonStateMachine.processors.keys.filter { it.status == (world.status) }
                .map { it.tokenType.toString() }
                .run {
                    // A single expected type is printed alone, because the formatter would prefix
                    // a lone word with " or ".
                    throw KlaxonException(
                        "Expected ${if (size == 1) this[0] else ExpectedFormatter(this)}, not '$token' at line ${world.line}\n" +
                            "   (internal error: \"No processor found for: (${world.status}, $token)\""
                    )
                }
        }
    }

    public fun registerProcessor(
        status: ParserState,
        tokenType: JsonToken,
        processor: (FieldFormatter, JsonToken) -> FieldFormatter
    ) {
        processors[TokenStatus(status, tokenType)] = processor
    }
}
