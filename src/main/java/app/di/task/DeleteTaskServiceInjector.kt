/*
 * Declares one inject method that takes a DeleteTaskService to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.service.recorderUpload.DeleteTaskService

interface DeleteTaskServiceInjector {
    fun inject(service: DeleteTaskService)
}
