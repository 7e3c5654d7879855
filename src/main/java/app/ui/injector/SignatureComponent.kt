/*
 * Contract with one inject method that takes a SignatureExampleFragment instance.
 */
package app.ui.injector

import com.garmevex.dictate.ui.fragment.ftl.SignatureExampleFragment

interface SignatureComponent {

    fun inject(fragment: SignatureExampleFragment)
}
