/*
 * Callback that CountryCodeAdapter invokes with the country entry of the row a user tapped.
 */
package app.task.adapter

import com.garmevex.dictate.rules.domain.model.CountryCode

interface CountryCodeListener {
    fun onCountrySelected(countryCode: CountryCode)
}
