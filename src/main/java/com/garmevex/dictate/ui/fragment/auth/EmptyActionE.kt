/*
 * A no-argument action whose invoke does nothing and returns Unit.
 */
package com.garmevex.dictate.ui.fragment.auth

object EmptyActionE : () -> Unit {

    override fun invoke() {}
}
