package json

/**
 * Matches JSON paths and receives the values found at matching paths.
 */
interface JsonPathMatcher {
    fun matches(path: String): Boolean
    /**
     * Receives a value together with the path string it was found at.
     */
    fun set(path: String, value: Any?)
}
