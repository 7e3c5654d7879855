/*
 * A Dagger module that binds ToggleReceiveNotificationInteractor to its Impl by returning the
 * injected instance as the interface.
 */
package app.di2

import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractorImpl
import dagger.Module
import dagger.Provides

/**
 * Binds the receive-notifications toggle of the settings screen.
 */
@Module
class NotificationModule {

    /**
     * This resolves only if Dagger can build ToggleReceiveNotificationInteractorImpl.
     */
    @Provides
    fun provideToggleReceiveNotificationInteractor(toggleReceiveNotificationInteractor: ToggleReceiveNotificationInteractorImpl): ToggleReceiveNotificationInteractor = toggleReceiveNotificationInteractor
}
