/*
 * Opens the country code dialog from a fragment's navigation graph and routes its result to the
 * caller's observer. setFragment must be called first: the NavController is looked up lazily from
 * that fragment on first use and then kept, so later setFragment calls do not change it.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.dictate.inject.CountryCodeDirections
import com.garmevex.dictate.rules.domain.model.CountryCode
import com.garmevex.dictate.ui.dialog.ftl.CountryCodeDialog
import com.garmevex.speech.write.R

class CountryCodeNavigatorImpl : CountryCodeNavigator {

    private lateinit var _fragment: Fragment

    private val navController: NavController by lazy {
        _fragment.findNavController()
    }

    override fun setFragment(fragment: Fragment) {
        _fragment = fragment
    }

    override fun navigateToCountryCode(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<CountryCode>
    ) {
        // Skipped while the dialog is already on top, so a repeated tap neither stacks a second
        // dialog nor registers a second observer.
        if (navController.currentDestination?.id != R.id.countryCodeDialog) {
            navController.observeResult(
                lifecycleOwner,
                observer,
                CountryCodeDialog.className
            )
            navController.navigate(CountryCodeDirections.toCountryCodeDialog())
        }
    }
}
