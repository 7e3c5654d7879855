package injection

import app.navigation.DialogNavigator
import app.navigation.MainNavigator
import app.push2.TokenHolder
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractor
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractorImpl
import com.garmevex.dictate.rules.presenter.home.HomePresenter
import com.garmevex.dictate.rules.presenter.home.HomePresenterImpl

/**
 * HomeActivity's module: binds the home presenter, its sync and invalidate-user interactors and the
 * navigator to their interfaces, and makes the push token holder.
 */
class HomeModule {

    fun bindHomePresenter(homePresenter: HomePresenterImpl): HomePresenter = homePresenter

    fun bindSyncInteractor(syncInteractor: SyncInteractorImpl): SyncInteractor = syncInteractor

    fun bindInvalidateUserInteractor(invalidateUserInteractor: InvalidateUserInteractorImpl): InvalidateUserInteractor =
        invalidateUserInteractor

    fun bindDialogNavigator(navigator: MainNavigator): DialogNavigator = navigator

    fun tokenHolder(): TokenHolder = TokenHolder()
}
