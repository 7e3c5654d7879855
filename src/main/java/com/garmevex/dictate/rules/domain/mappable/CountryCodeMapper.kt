package com.garmevex.dictate.rules.domain.mappable

import android.content.Context
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.CountryCode
import dd.n_2
import json.h_2
import json.l_2
import java.io.InputStream

private val partnerCountriesNames = listOf(
    "Ireland",
    "United Kingdom",
    "United States",
    "Australia",
)

fun getCountryCodesFromFile(context: Context, file: String): List<CountryCode> {
    return try {
        // Any failure while opening or mapping, missing fields included, yields an empty list.
        val countriesCodes = context.assets.open(file)
        mapCountryCodes(countriesCodes)
    } catch (e: Exception) {
        emptyList()
    }
}

fun mapCountryCodes(input: InputStream): List<CountryCode> {
    with(n_2.d(n_2.k(input))) {
        // If T() is true, or the root is not an array, the mapping throws NullPointerException.
        if (T()) throw NullPointerException()
        val jsonCountries = parse() as? h_2<*> ?: throw NullPointerException()

        // Partner countries are collected separately and moved to the front,
        // in the order of partnerCountriesNames.
        return jsonCountries.drop(1).fold(
            Pair(
                arrayOfNulls<CountryCode>(partnerCountriesNames.size).toMutableList(),
                mutableListOf<CountryCode>(),
            )
        ) { acc, element ->
            val jsonCountry = element as? l_2 ?: return@fold acc

            // A missing code, name or dial_code throws here and fails the whole list.
            val countryCode = CountryCode(
                code = jsonCountry.q("code")!!,
                name = jsonCountry.q("name")!!,
                dialCode = jsonCountry.q("dial_code")!!,
            )

            // With all four partners present, the list starts Ireland, United Kingdom, United
            // States, Australia. A repeated partner name keeps the last entry.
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

            pair.second.toList()
        }
    }
}
