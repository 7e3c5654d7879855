/*
 * Each @Provides method returns its argument typed as the interface, so Dagger satisfies the
 * interface by building the Impl; the module keeps no state.
 */
package modules

import app.navigation.AuthNavigator
import app.navigation.AuthNavigatorImpl
import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractor
import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractorImpl
import com.garmevex.dictate.rules.presenter.auth.AuthPresenter
import com.garmevex.dictate.rules.presenter.auth.AuthPresenterImpl
import dagger.Module
import dagger.Provides

/**
 * Maps the login interfaces to their Impl classes for AuthComponent.
 */
@Module
class AuthModule {

    /**
     * No scope is declared, so how often an AuthInteractorImpl is built is up to the component.
     */
    @Provides
    fun bindAuthInteractor(authInteractor: AuthInteractorImpl): AuthInteractor = authInteractor

    @Provides
    fun bindAuthPresenter(authPresenter: AuthPresenterImpl): AuthPresenter = authPresenter

    @Provides
    fun bindAuthNavigator(authNavigator: AuthNavigatorImpl): AuthNavigator = authNavigator
}
