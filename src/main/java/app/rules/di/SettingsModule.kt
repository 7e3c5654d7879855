/*
 * Dagger module for the settings screen, binding the settings presenter and interactor, the
 * navigator, and the interactors that toggle upload confirmation, update the user and invalidate
 * the user. Each provider returns the Dagger-built implementation as its interface, so consumers
 * such as the presenter can request these interfaces in their constructors.
 */
package app.rules.di

import app.navigation.FtlNavigator
import app.navigation.FtlNavigatorImpl
import com.garmevex.dictate.rules.domain.interactor.settings.SettingsInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.SettingsInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleConfirmUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleConfirmUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl
import com.garmevex.dictate.rules.presenter.settings.SettingsPresenter
import com.garmevex.dictate.rules.presenter.settings.SettingsPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class SettingsModule {

    @Provides
    fun bindSettingsPresenter(settingsPresenter: SettingsPresenterImpl): SettingsPresenter = settingsPresenter

    @Provides
    fun bindSettingsInteractor(settingsInteractor: SettingsInteractorImpl): SettingsInteractor = settingsInteractor

    /**
     * This binds the general FtlNavigator type rather than a settings-specific one, so another
     * module in the same component that also provides FtlNavigator would cause a duplicate-binding
     * error.
     */
    @Provides
    fun bindSettingsRouter(settingsRouterImpl: FtlNavigatorImpl): FtlNavigator = settingsRouterImpl

    @Provides
    fun bindToggleConfirmUploadInteractor(toggleConfirmUploadInteractorImpl: ToggleConfirmUploadInteractorImpl): ToggleConfirmUploadInteractor = toggleConfirmUploadInteractorImpl

    @Provides
    fun bindUpdateUserInteractor(updateUserInteractor: UpdateUserInteractorImpl): UpdateUserInteractor = updateUserInteractor

    @Provides
    fun bindInvalidateUserInteractor(deleteUserInteractor: InvalidateUserInteractorImpl): InvalidateUserInteractor = deleteUserInteractor
}
