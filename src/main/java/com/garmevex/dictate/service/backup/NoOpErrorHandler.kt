/*
 * Error callback that accepts any ErrorMessage and does nothing with it.
 */
package com.garmevex.dictate.service.backup

import com.garmevex.dictate.rules.domain.model.ErrorMessage

object NoOpErrorHandler : (ErrorMessage) -> Unit {
    override fun invoke(error: ErrorMessage)  = Unit
}
