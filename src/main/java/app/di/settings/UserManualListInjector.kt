/*
 * Contract with one inject entry point that takes a UserManualListFragment.
 */
package app.di.settings

import com.garmevex.dictate.ui.fragment.settings.UserManualListFragment

interface UserManualListInjector {
    fun inject(fragment: UserManualListFragment)
}
