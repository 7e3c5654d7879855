/*
 * Dagger module for the user manual screen, binding the interactors that list manuals and download
 * one, plus the presenter. Each is returned as its interface from the implementation Dagger
 * constructs.
 */
package app.rules.di

import com.garmevex.dictate.rules.domain.interactor.settings.DownloadUserManualInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.DownloadUserManualInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.settings.ListUserManualInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.ListUserManualInteractorImpl
import com.garmevex.dictate.rules.presenter.settings.UserManualPresenter
import com.garmevex.dictate.rules.presenter.settings.UserManualPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class UserManualModule {

    @Provides
    fun bindListUserManualInteractor(listUserManualInteractorImpl: ListUserManualInteractorImpl): ListUserManualInteractor = listUserManualInteractorImpl

    @Provides
    fun bindDownloadUserManualInteractor(downloadUserManualInteractorImpl: DownloadUserManualInteractorImpl): DownloadUserManualInteractor = downloadUserManualInteractorImpl

    /**
     * Provider order within a module has no effect, since Dagger resolves the presenter's
     * dependencies, including the two interactors above, from the graph.
     */
    @Provides
    fun bindUserManualPresenter(userManualPresenterImpl: UserManualPresenterImpl): UserManualPresenter = userManualPresenterImpl
}
