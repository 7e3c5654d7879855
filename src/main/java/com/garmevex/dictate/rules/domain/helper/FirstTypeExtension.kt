/*
 * Finds the first element of reified type R in an iterable. It either returns that element or
 * null, or runs operation only when a match exists.
 */
package com.garmevex.dictate.rules.domain.helper

inline fun <reified R> Iterable<*>.firstTypeOrNull(): R? = filterIsInstance<R>().firstOrNull()

@Suppress("UNCHECKED_CAST")
inline fun <reified R> Iterable<*>.firstTypeOrNull(operation: (R) -> Unit) {
    val element = filterIsInstance<R>().firstOrNull()
    element?.run(operation)
}
