package com.garmevex.dictate.rules.domain.interactor

/**
 * An interactor starts its work with execute and reports through the callback it is given.
 */
interface Interactor<T> {

    fun execute(callback: T)
}
