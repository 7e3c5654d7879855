package com.garmevex.dictate.rules.presenter

/**
 * Base for presenters: the attached view, if any, and the interactor the presenter drives.
 */
open class PresenterImpl<V, I>(var interactor: I? = null) {

    var view: V? = null
}
