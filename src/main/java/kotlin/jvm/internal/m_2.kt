/*
 * Function type that also exposes its arity, the number of parameters.
 */
package kotlin.jvm.internal

interface m_2<R> : kotlin.Function<R> {
    val arity: Int
}
