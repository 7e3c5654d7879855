/*
 * Accepts a string only if it is non-null and fully matches Android's email address pattern.
 */
package com.garmevex.dictate.ui.fragment.auth

import android.util.Patterns

object EmailValidator : (String?) -> Boolean {

    override fun invoke(identifier: String?) : Boolean {
        identifier ?: return false

        return Patterns.EMAIL_ADDRESS.matcher(identifier).matches()
    }
}
