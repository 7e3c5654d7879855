/*
 * Loads country dial codes from a JSON array asset and orders them so that the partner countries
 * come first. getCountryCodesFromFile opens the asset and passes the stream to mapCountryCodes.
 * mapCountryCodes skips the first element and folds the rest into a fixed slot array for partners
 * and a list for all other countries, then merges the two.
 */
package com.garmevex.dictate.rules.domain.mappable

import android.content.Context
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.CountryCode
import okio.buffer
import okio.source
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import java.io.InputStream

private val partnerCountriesNames = listOf(
    "Ireland",
    "United Kingdom",
    "United States",
    "Australia",
)

/**
 * Any exception, such as a missing asset or malformed data, gives an empty list; use closes the
 * stream whether or not the mapping succeeds.
 */
fun getCountryCodesFromFile(context: Context, file: String): List<CountryCode> {
    return try {
        val countriesCodes = context.assets.open(file)
        countriesCodes.use { mapCountryCodes(it) }
    } catch (e: Exception) {
        emptyList()
    }
}

fun mapCountryCodes(input: InputStream): List<CountryCode> {
    with(input.source().buffer()) {
        // If exhausted() is true, or the root is not an array, the mapping throws NullPointerException.
        if (exhausted()) throw NullPointerException()
        // The first array element is dropped before folding, and elements that are not objects
        // pass through without changing the accumulator.
        val jsonCountries = parse() as? JsonArray<*> ?: throw NullPointerException()

        // Partner countries are collected separately and moved to the front,
        // in the order of partnerCountriesNames.
        return jsonCountries.drop(1).fold(
            Pair(
                arrayOfNulls<CountryCode>(partnerCountriesNames.size).toMutableList(),
                mutableListOf<CountryCode>(),
            )
        ) { acc, element ->
            val jsonCountry = element as? JsonObject ?: return@fold acc

            // A missing code, name or dial_code makes !! throw NullPointerException, which
            // getCountryCodesFromFile turns into an empty list.
            val countryCode = CountryCode(
                code = jsonCountry.string("code")!!,
                name = jsonCountry.string("name")!!,
                dialCode = jsonCountry.string("dial_code")!!,
            )

            // The index is the country's slot. For example, "United Kingdom" gives 1 and fills
            // slot 1, while a name not in the list gives -1 and goes to the general list.
            partnerCountriesNames.indexOf(countryCode.name).let {
                if (it > -1) {
                    acc.first[it] = countryCode
                } else {
                    acc.second.add(countryCode)
                }
            }
            acc
        }.let { pair ->
            pair.first.forEachIndexed { index, countryCode ->
                countryCode?.let { pair.second.add(index, it) }
            }

            // Each non-null slot i has been inserted at position i of the general list in
            // ascending order, so when all four partners are present they lead in
            // partnerCountriesNames order.
            pair.second.toList()
        }
    }
}
