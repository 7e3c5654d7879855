/*
 * Contract with one inject method that takes a VerifyPhoneFragment instance.
 */
package app.ui.injector

import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment

interface VerifyPhoneFragmentInjector {

    fun inject(fragment: VerifyPhoneFragment)
}
