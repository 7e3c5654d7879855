/*
 * Declares the contract between a contact-mail screen and its presenter: the screen updates, skips
 * or retries, and hears back through one of three view callbacks.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.View

interface ContactMailPresenter {

    fun attachView(view: ContactMailView)
    fun updateContactMail(mailAddress: String)
    fun skip()
    /**
     * Repeats the last update or skip; it takes no arguments of its own.
     */
    fun retry()

    interface ContactMailView : View {

        fun onUserContactMailSaved()
        fun onUserContactMailSkipped()
        fun onUserContactMailUpdateError(errorMessage: ErrorMessage)
    }

}
