/*
 * Contract to add a layer to a task queue chosen by uuid and to signal completion through a
 * lambda.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.garmevex.dictate.rules.domain.model.Layer

interface InsertLayerInteractor {
    fun insertLayerOn(uuid: String, nonManagedLayer: Layer, completed: () -> Unit)
}
