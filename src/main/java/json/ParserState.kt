/*
 * States a parser moves through, paired with token types to select processors.
 */
package json

internal enum class ParserState {
    INIT,
    IN_FINISHED_VALUE,
    IN_OBJECT,
    IN_ARRAY,
    PASSED_PAIR_KEY,
    PAIR_VALUE,
    IN_ERROR,
    EOF
}
