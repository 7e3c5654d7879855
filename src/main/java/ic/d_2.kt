@file:JvmName("d_2")

package ic

import db.e0_2

/**
 * Built once when the file loads; a() always returns this same instance.
 */
private val a: c_2 = b_2(
    e0_2.f(),
    e0_2.f(),
    e0_2.f(),
    e0_2.f(),
    e0_2.f()
)

fun a(): c_2 = a
