/*
 * Two unscoped @Provides methods, each returning the MFA Impl it receives typed as its interface.
 */
package modules

import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractor
import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractorImpl
import com.garmevex.dictate.rules.presenter.auth.MfaPresenter
import com.garmevex.dictate.rules.presenter.auth.MfaPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class MfaModule {

    @Provides
    fun bindMfaInteractor(interactor: MfaInteractorImpl): MfaInteractor = interactor

    @Provides
    fun bindMfaPresenter(presenter: MfaPresenterImpl): MfaPresenter = presenter
}
