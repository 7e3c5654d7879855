/*
 * Supplies the subject interactor, subject presenter and update-subject interactor as interfaces,
 * each by returning the passed implementation unchanged.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractorImpl
import com.garmevex.dictate.rules.presenter.recorder.SubjectPresenter
import com.garmevex.dictate.rules.presenter.recorder.SubjectPresenterImpl

class SubjectModule {

    fun provideSubjectInteractor(subjectInteractor: SubjectInteractorImpl): SubjectInteractor {
        return subjectInteractor
    }

    /**
     * Despite the history name, this takes SubjectInteractorImpl and returns SubjectInteractor,
     * the same types as the provider above; each simply returns the instance it is given.
     */
    fun provideSubjectHistoryInteractor(subjectInteractor: SubjectInteractorImpl): SubjectInteractor {
        return subjectInteractor
    }

    fun provideSubjectPresenter(subjectPresenter: SubjectPresenterImpl): SubjectPresenter {
        return subjectPresenter
    }

    fun provideUpdateSubjectInteractor(updateSubjectInteractor: UpdateSubjectInteractorImpl): UpdateSubjectInteractor {
        return updateSubjectInteractor
    }
}
