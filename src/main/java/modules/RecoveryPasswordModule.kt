package modules

import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractor
import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractorImpl
import com.garmevex.dictate.rules.presenter.auth.RecoveryPasswordPresenter
import com.garmevex.dictate.rules.presenter.auth.RecoveryPasswordPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class RecoveryPasswordModule {

    @Provides
    fun bindRecoveryPasswordInteractor(interactor: RecoveryPasswordInteractorImpl): RecoveryPasswordInteractor = interactor

    @Provides
    fun bindRecoveryPasswordPresenter(presenter: RecoveryPasswordPresenterImpl): RecoveryPasswordPresenter = presenter
}
