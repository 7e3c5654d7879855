/*
 * Declares the signature example step, whose only action is skipping for the given user; the view
 * learns whether the skip succeeded or failed.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.presenter.View

interface SignatureExamplePresenter {
    var user: User?
    fun attachView(view: SignatureView)
    fun skip()

    interface SignatureView : View {
        fun onSignatureSkipped()
        fun onSignatureSkipError(errorMessage: ErrorMessage)
    }
}
