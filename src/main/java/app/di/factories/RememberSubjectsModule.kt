/*
 * Provides the remember-subjects presenter by returning the given implementation as
 * RememberSubjectsPresenter; the class has no state and no other bindings.
 */
package app.di.factories

import com.garmevex.dictate.rules.presenter.recorder.RememberSubjectsPresenter
import com.garmevex.dictate.rules.presenter.recorder.RememberSubjectsPresenterImpl

class RememberSubjectsModule {
    fun provideRememberSubjectsPresenter(rememberSubjectsPresenter: RememberSubjectsPresenterImpl): RememberSubjectsPresenter {
        return rememberSubjectsPresenter
    }
}
