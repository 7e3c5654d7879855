/*
 * Builds Authorization header values; bearer("abc") yields "Bearer abc".
 */
package com.garmevex.dictate.rules.domain.request.utils

const val AUTHORIZATION = "Authorization"

fun bearer(value: String) = "Bearer $value"

@JvmName("bearerOf") fun String.bearer() = bearer(this)
