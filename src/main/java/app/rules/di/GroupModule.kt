/*
 * Dagger module for the group settings feature, binding GroupPresenter, GroupInteractor and
 * UpdateUserGroupInteractor to their implementations. Consumers ask for the interface, and Dagger
 * supplies the implementation it constructs.
 */
package app.rules.di

import com.garmevex.dictate.rules.domain.interactor.settings.GroupInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.GroupInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserGroupInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserGroupInteractorImpl
import com.garmevex.dictate.rules.presenter.settings.GroupPresenter
import com.garmevex.dictate.rules.presenter.settings.GroupPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class GroupModule {

    @Provides
    fun bindGroupPresenter(groupPresenter: GroupPresenterImpl): GroupPresenter = groupPresenter

    @Provides
    fun bindGroupInteractor(groupInteractor: GroupInteractorImpl): GroupInteractor = groupInteractor

    /**
     * Each interface may be bound only once per component, and a second provider for the same type
     * in that graph fails at compile time.
     */
    @Provides
    fun bindUpdateUserGroupInteractor(updateUserGroupInteractor: UpdateUserGroupInteractorImpl): UpdateUserGroupInteractor = updateUserGroupInteractor
}
