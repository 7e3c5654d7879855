package com.garmevex.dictate.rules.presenter

/**
 * What every presenter's view offers. Presenters deliver results only to a view that is ready.
 */
interface View {

    fun ready(): Boolean

    /** Called when the server no longer accepts the user's token. */
    fun notifyInvalidToken() {
    }
}
