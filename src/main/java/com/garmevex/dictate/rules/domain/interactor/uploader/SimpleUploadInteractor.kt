/*
 * Declares an upload configured through three mutable properties, then started with execute.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

interface SimpleUploadInteractor {
    var masterFileDir: String
    var uuid: String
    var oldTaskId: Int
    fun execute()
}
