/*
 * Contract for finishing the layers of a task queue named by uuid; Callback.onFinished reports
 * back with a uuid.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.garmevex.dictate.rules.domain.interactor.Interactor

interface FinishLayerInteractor : Interactor<FinishLayerInteractor.Callback> {
    fun finishLayer(uuid: String)

    interface Callback {
        fun onFinished(uuid: String)
    }
}
