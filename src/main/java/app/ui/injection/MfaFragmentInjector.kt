/*
 * Lets an implementing component inject an MfaFragment through one inject call.
 */
package app.ui.injection

import com.garmevex.dictate.ui.fragment.auth.MfaFragment

interface MfaFragmentInjector {
    fun inject(fragment: MfaFragment)
}
