package kotlin.jvm.internal

/**
 * y_2 implements this, comparing and hashing by that class alone.
 */
interface g_2 : kotlin.reflect.KDeclarationContainer {
    /**
     * Returns the Java class behind this container.
     */
    fun c(): Class<*>
}
