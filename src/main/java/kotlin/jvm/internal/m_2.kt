package kotlin.jvm.internal

interface m_2<R> : cb.g_2<R> {
    val arity: Int
}
