/*
 * Singleton token for the comma that separates JSON elements.
 */
package json.token

internal object CommaToken : JsonToken()
