/*
 * Declares an interactor that checks a master-file directory against a list of task strings and
 * reports invalid tasks to a callback.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

import com.garmevex.dictate.rules.domain.interactor.Interactor

interface CheckInvalidUploadInteractor : Interactor<CheckInvalidUploadInteractor.Callback> {
    fun check(masterFileDir: String, tasksUploadingTranscoding: List<String>)
    interface Callback {
        fun invalidTasks(tasks:List<String>)
    }
}
