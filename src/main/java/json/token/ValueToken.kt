/*
 * Open token that carries one literal value and compares equal to any value token holding an equal
 * value.
 */
package json.token

internal open class ValueToken<T>(val value: T?) : JsonToken()
