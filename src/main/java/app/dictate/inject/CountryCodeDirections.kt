package app.dictate.inject

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.speech.write.R

/**
 * The way to the country code picker, from whichever screen asks for a phone number.
 */
object CountryCodeDirections {

    fun toCountryCodeDialog(): NavDirections = ActionOnlyNavDirections(R.id.action_global_country_code)
}
