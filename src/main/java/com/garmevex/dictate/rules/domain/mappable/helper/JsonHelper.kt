package com.garmevex.dictate.rules.domain.mappable.helper

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import okio.BufferedSource
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.OffsetDateTime
import java.util.Date

/**
 * Parses JSON text into a Klaxon JsonObject or JsonArray (or a plain value); text that is not JSON
 * throws.
 */
fun parse(string: String): Any? = Parser.default().parse(StringBuilder(string))

/** Reads the whole source as UTF-8 and parses it like [parse]. */
fun parse(bufferedSource: BufferedSource): Any? = parse(bufferedSource.readUtf8())

@JvmName("parseText") fun String.parse(): Any? = parse(this)

@JvmName("parseSource") fun BufferedSource.parse(): Any? = parse(this)

/**
 * The value under [key] as a Date: epoch milliseconds, or an ISO-8601 date-time with offset such
 * as "2024-01-31T10:15:30.000Z". Null when the key is missing or the value is neither.
 */
fun JsonObject.date(key: String): Date? = when (val value = this[key]) {
    is Number -> Date(value.toLong())
    is String -> try { DateTimeUtils.toDate(OffsetDateTime.parse(value).toInstant()) } catch (e: Exception) { null }
    else -> null
}
