/*
 * Singleton value token holding null, which normalized returns in place of every value token.
 */
package json.token

internal object NullValueToken : ValueToken<Any?>(null)
