/*
 * Binds the reset-password interactor and presenter interfaces to their Impl classes. Both methods
 * return their argument unchanged, so Dagger needs separate bindings for the Impl types
 * themselves.
 */
package modules

import com.garmevex.dictate.rules.domain.interactor.ftl.ResetPasswordInteractor
import com.garmevex.dictate.rules.domain.interactor.ftl.ResetPasswordInteractorImpl
import com.garmevex.dictate.rules.presenter.ftl.ResetPasswordPresenter
import com.garmevex.dictate.rules.presenter.ftl.ResetPasswordPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class ResetPasswordModule {

    @Provides
    fun bindResetPasswordInteractor(interactor: ResetPasswordInteractorImpl): ResetPasswordInteractor = interactor

    @Provides
    fun bindResetPasswordPresenter(presenter: ResetPasswordPresenterImpl): ResetPasswordPresenter = presenter
}
