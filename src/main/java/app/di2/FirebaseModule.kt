/*
 * A Dagger module that binds two interfaces by returning the injected implementation unchanged. A
 * request for FirebaseInstanceIdPresenter or FirebaseTokenInteractor receives the Impl object
 * Dagger builds.
 */
package app.di2

import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractor
import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractorImpl
import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenter
import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenterImpl
import dagger.Module
import dagger.Provides

/**
 * Binds the push-token registration of the messaging service.
 */
@Module
class FirebaseModule {

    @Provides
    fun provideFirebaseInstanceIdPresenter(presenter: FirebaseInstanceIdPresenterImpl): FirebaseInstanceIdPresenter = presenter

    /**
     * Dagger must be able to construct FirebaseTokenInteractorImpl for this binding to resolve.
     */
    @Provides
    fun provideFirebaseTokenInteractor(interactor: FirebaseTokenInteractorImpl): FirebaseTokenInteractor = interactor
}
