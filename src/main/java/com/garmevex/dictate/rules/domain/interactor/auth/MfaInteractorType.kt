/*
 * Tells MfaInteractorImpl.run which of its two auth requests to send.
 */
package com.garmevex.dictate.rules.domain.interactor.auth

internal enum class MfaInteractorType {
    VERIFY, REQUEST_CODE
}
