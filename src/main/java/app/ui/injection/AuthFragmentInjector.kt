/*
 * Lets an implementing component inject an AuthFragment through one inject call.
 */
package app.ui.injection

import com.garmevex.dictate.ui.fragment.auth.AuthFragment

interface AuthFragmentInjector {
    fun inject(fragment: AuthFragment)
}
