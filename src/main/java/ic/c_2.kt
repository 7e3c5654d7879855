/*
 * Declares two lookups that may return null: one finds a serializer for a class given serializers
 * for its type arguments, and the other finds a deserialization strategy for a base class from a
 * serialized class name.
 */
package ic

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass

sealed class c_2 {
    abstract fun <T : Any> a(
        kClass: KClass<T>,
        typeArgumentsSerializers: List<KSerializer<*>> = emptyList()
    ): KSerializer<T>?

    abstract fun <T : Any> c(baseClass: KClass<in T>, serializedClassName: String): DeserializationStrategy<out T>?
}
