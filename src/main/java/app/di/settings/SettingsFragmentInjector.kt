/*
 * Contract with one inject entry point that takes a SettingsFragment.
 */
package app.di.settings

import com.garmevex.dictate.ui.fragment.settings.SettingsFragment

interface SettingsFragmentInjector {
    fun inject(fragment: SettingsFragment)
}
