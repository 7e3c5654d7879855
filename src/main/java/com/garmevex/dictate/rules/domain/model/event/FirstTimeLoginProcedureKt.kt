/*
 * Maps integer codes to procedures; a null array gives null, and an unknown code throws
 * NoSuchElementException.
 */
@file:JvmName("FirstTimeLoginProcedureKt")

package com.garmevex.dictate.rules.domain.model.event

fun IntArray?.parseFTL(): List<FirstTimeLoginProcedure>? {
    return this?.map { value ->
        FirstTimeLoginProcedure.values().first { it.type == value }
    }?.toList()
}
