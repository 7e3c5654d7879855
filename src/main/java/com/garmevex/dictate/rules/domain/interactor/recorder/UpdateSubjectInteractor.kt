/*
 * Contract for replacing the subject of the task queue identified by uuid and reporting success or
 * failure through Callback.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.Subject

interface UpdateSubjectInteractor : Interactor<UpdateSubjectInteractor.Callback> {

    var uuid: String

    var subject: Subject?

    interface Callback {
        fun onSuccess()

        fun onError()
    }
}
