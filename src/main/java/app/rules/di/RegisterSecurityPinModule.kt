/*
 * Dagger module for registering a security PIN, exposing RegisterSecurityPinPresenter and
 * RegisterSecurityPinInteractor through their implementations.
 */
package app.rules.di

import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractorImpl
import com.garmevex.dictate.rules.presenter.settings.RegisterSecurityPinPresenter
import com.garmevex.dictate.rules.presenter.settings.RegisterSecurityPinPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class RegisterSecurityPinModule {

    @Provides
    fun bindRegisterSecurityPinPresenter(registerSecurityPinPresenter: RegisterSecurityPinPresenterImpl): RegisterSecurityPinPresenter = registerSecurityPinPresenter

    /**
     * Dagger must be able to build RegisterSecurityPinInteractorImpl itself, from an injectable
     * constructor or another binding, or the graph does not compile.
     */
    @Provides
    fun bindRegisterSecurityPinInteractor(registerSecurityPinInteractorImpl: RegisterSecurityPinInteractorImpl): RegisterSecurityPinInteractor = registerSecurityPinInteractorImpl
}
