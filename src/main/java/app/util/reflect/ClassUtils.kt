/*
 * Converts between Kotlin KClass and Java Class objects, reading jClass through Kotlin's
 * ClassBasedDeclarationContainer.
 */
package app.util.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun <Anno : Annotation> Anno.getAnnotationKClass(): KClass<out Anno> =
        (this as java.lang.annotation.Annotation).annotationType().getKClass() as KClass<out Anno>

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.getJavaClass(): Class<T> =
        (this as ClassBasedDeclarationContainer).jClass as Class<T>

@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun <T : Any> KClass<T>.getJavaObjectType(): Class<T> {
    val thisJClass = (this as ClassBasedDeclarationContainer).jClass
    // Non-primitive classes return unchanged; primitives map to their wrappers, e.g. Int::class
    // has jClass int and yields java.lang.Integer.
    if (!thisJClass.isPrimitive) return thisJClass as Class<T>
    // Primitive classes are mapped to their boxed wrapper classes
    return when (thisJClass.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "void" -> Void::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> thisJClass
    } as Class<T>
}

/**
 * Wraps this Java class with the Kotlin standard kotlin extension.
 */
fun <T : Any> Class<T>.getKClass(): KClass<T> =
        this.kotlin
