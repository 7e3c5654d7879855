/*
 * Wraps a Java class as a g_2 container without Kotlin reflection: members throws, and equality
 * and hashing use only the wrapped class, ignoring moduleName.
 */
package kotlin.jvm.internal

class y_2(
    private val jClass: Class<*>,
    private val moduleName: String
) : g_2 {

    override fun c(): Class<*> = jClass

    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    override fun equals(other: Any?): Boolean = other is y_2 && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
