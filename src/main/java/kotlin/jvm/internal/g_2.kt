package kotlin.jvm.internal

/**
 * y_2 implements this, comparing and hashing by that class alone.
 */
interface g_2 : sb.e_2 {
    /**
     * Returns the Java class behind this container.
     */
    fun c(): Class<*>
}
