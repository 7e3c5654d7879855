/*
 * Processor lookup key; data-class equality lets equal pairs hit one entry.
 */
package json

import json.token.JsonToken

internal data class TokenStatus(val status: ParserState, val tokenType: JsonToken)
