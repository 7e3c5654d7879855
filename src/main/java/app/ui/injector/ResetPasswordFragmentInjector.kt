/*
 * Contract with one inject method that takes a ResetPasswordFragment instance.
 */
package app.ui.injector

import com.garmevex.dictate.ui.fragment.ftl.ResetPasswordFragment

interface ResetPasswordFragmentInjector {

    fun inject(fragment: ResetPasswordFragment)
}
