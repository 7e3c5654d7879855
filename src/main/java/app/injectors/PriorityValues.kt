/*
 * Exposes a fixed four-element Int array to Java under the name PriorityValues.
 */
@file:JvmName("PriorityValues")

package app.injectors

val values = arrayOf(0, 4, 6, 15)
