/*
 * Lets a screen open the country code dialog and receive the chosen CountryCode through an
 * observer, once a fragment is set.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.CountryCode

interface CountryCodeNavigator {
    fun setFragment(fragment: Fragment)
    fun navigateToCountryCode(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<CountryCode>
    )
}
