/*
 * Maps the send-back-task implementation to its interface; the single provider returns its
 * argument directly and keeps no state.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.task.SendBackTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.SendBackTaskInteractorImpl

class SendBackTaskModule {
    fun provideSendBackTaskInteractor(sendBackTaskInteractor: SendBackTaskInteractorImpl): SendBackTaskInteractor {
        return sendBackTaskInteractor
    }
}
