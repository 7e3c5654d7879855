package json

import java.io.InputStream
import java.nio.charset.Charset

/**
 * Parses JSON from a stream or from a [StringBuilder].
 */
interface JsonParser {

    /**
     * Parses the JSON read from [stream], decoded with [charset].
     */
    public fun parse(stream: InputStream, charset: Charset = Charsets.UTF_8): Any?
    public fun parseString(builder: StringBuilder): Any?

    public companion object {
        /**
         * Creates a parser for the given path matchers and options.
         */
        public fun create(
            pathMatchers: List<JsonPathMatcher> = emptyList(),
            options: ParserOptions? = null,
            flag: Boolean = false
        ): JsonParser {
            // Every argument is passed to JsonParserImpl unchanged. With no arguments, the parser
            // gets no path matchers, null options and a false flag.
            return JsonParserImpl(pathMatchers, options, flag)
        }
    }
}
