/*
 * Names the three actions that VerifyPhoneInteractorImpl.run() can send.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

internal enum class VerifyPhoneInteractorType {
    REQUEST_CONFIRMATION_CODE,
    VERIFY_PHONE,
    SKIP
}
