/*
 * Declares three named sentinel values, exposed as static fields of class g_2.
 */
@file:JvmName("g_2")

package coroutines.flow.internal

import kotlinx.coroutines.internal.z_2

// Sentinel symbols
@JvmField
val a = z_2("NULL")

@JvmField
val b = z_2("UNINITIALIZED")

@JvmField
val c = z_2("DONE")
