package com.garmevex.dictate.rules.helper

/**
 * The login form field that AuthInteractor.Callback.onInvalidFields reports. Nothing reports one
 * yet, so no field is named.
 */
enum class AuthField
