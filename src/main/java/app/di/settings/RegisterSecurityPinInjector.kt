/*
 * Contract with one inject entry point that takes a RegisterSecurityPinFragment.
 */
package app.di.settings

import com.garmevex.dictate.ui.fragment.settings.RegisterSecurityPinFragment

interface RegisterSecurityPinInjector {
    fun inject(fragment: RegisterSecurityPinFragment)
}
