/*
 * Declares task creation. The callback receives the new task id together with a uuid, an old task
 * id and a silent flag, matching the three properties declared here.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor

interface CreateTaskInteractor: Interactor<CreateTaskInteractor.Callback> {

    //region Callback
    interface Callback {
        fun notifyTaskCreated(taskId: Int, uuid: String, oldTaskId: Int, silent: Boolean)
    }
    //endregion

    //region Public interface
    var uuid: String?
    var oldTaskId: Int
    var silent: Boolean
    //endregion
}
