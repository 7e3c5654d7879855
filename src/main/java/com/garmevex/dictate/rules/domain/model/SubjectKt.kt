/*
 * Turns timestamp strings and Date values into day/month/year display text. Input that cannot be
 * parsed is returned unchanged, and a null date becomes an empty string.
 */
@file:JvmName("SubjectKt")

package com.garmevex.dictate.rules.domain.model

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("ConstantLocale")
private val birthDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
@SuppressLint("ConstantLocale")
private val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

/**
 * For example, "1990-05-17T00:00:00.000Z" becomes "17/05/1990". A string that fails to parse is
 * returned as given.
 */
fun dateStringToHumanReadable(dateString: String): String {
    return try {
        val date = birthDateFormat.parse(dateString)
        date?.let { simpleDateFormat.format(date) }
    } catch (e: ParseException) {
        null
    } ?: dateString
}

/**
 * A null date gives "".
 */
fun dateToHumanReadable(date: Date?): String {
    return date?.let { simpleDateFormat.format(it) }?.trim() ?: ""
}
