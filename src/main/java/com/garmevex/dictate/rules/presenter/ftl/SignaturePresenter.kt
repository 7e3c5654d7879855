/*
 * Declares the signature upload contract: send a signature file, retry the last attempt, and
 * report saved or failed to the view.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.View
import java.io.File

interface SignaturePresenter {

    fun attachView(view: SignatureView)
    fun updateSignature(file: File)
    fun retry()

    interface SignatureView : View {

        fun onSignatureUpdateSaved()
        fun onSignatureUpdateError(errorMessage: ErrorMessage)
    }

}
