/*
 * Keeps one shared c_2 instance, built by b_2 from five empty maps, and returns that same instance
 * from every call to a().
 */
@file:JvmName("d_2")

package ic

private val a: c_2 = b_2(
    emptyMap(),
    emptyMap(),
    emptyMap(),
    emptyMap(),
    emptyMap()
)

fun a(): c_2 = a
