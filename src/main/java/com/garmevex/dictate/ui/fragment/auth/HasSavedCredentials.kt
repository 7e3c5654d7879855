/*
 * Reports whether the private FingerPrintSavedUser preferences hold both an email key and a
 * password key; the stored values themselves are never read or checked.
 */
package com.garmevex.dictate.ui.fragment.auth

import android.content.Context

import androidx.fragment.app.FragmentActivity

class HasSavedCredentials(private val fragment: FragmentActivity) : () -> Boolean {

    override fun invoke(): Boolean {
        val fingerPrintSharedPreferences =
            fragment.getSharedPreferences("FingerPrintSavedUser", Context.MODE_PRIVATE)
        return fingerPrintSharedPreferences.contains("email") &&
            fingerPrintSharedPreferences.contains("password")
    }
}
