/*
 * Binds the phone-verification interactor and presenter to their Impl classes, and builds the
 * country-code navigator and the country flags. The bind methods return their argument unchanged.
 * The two provide methods construct a fresh object each time they are called.
 */
package modules

import app.flags.CountryFlags
import app.navigation.CountryCodeNavigator
import app.navigation.CountryCodeNavigatorImpl
import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractor
import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractorImpl
import com.garmevex.dictate.rules.presenter.ftl.VerifyPhonePresenter
import com.garmevex.dictate.rules.presenter.ftl.VerifyPhonePresenterImpl
import dagger.Module
import dagger.Provides

@Module
class VerifyPhoneModule {

    @Provides
    fun bindVerifyPhoneInteractor(interactor: VerifyPhoneInteractorImpl): VerifyPhoneInteractor = interactor

    @Provides
    fun bindVerifyPhonePresenter(presenter: VerifyPhonePresenterImpl): VerifyPhonePresenter = presenter

    @Provides
    fun provideCountryCodeNavigator(): CountryCodeNavigator = CountryCodeNavigatorImpl()

    @Provides
    fun provideCountryFlags(): CountryFlags = CountryFlags()
}
