/*
 * Single binding: the update-task implementation passed in is returned as UpdateTaskInteractor,
 * unchanged.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl

class UpdateTaskModule {
    fun provideUpdateTaskInteractor(updateTaskInteractor: UpdateTaskInteractorImpl): UpdateTaskInteractor {
        return updateTaskInteractor
    }
}
