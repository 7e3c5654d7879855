/*
 * Dagger module for the signature flow and the contact e-mail step, binding three presenters and
 * three interactors to their implementations. It mixes types from the ftl and settings packages,
 * so one component installing it can inject signature updating alongside skipping the signature
 * and updating the contact e-mail.
 */
package app.rules.di

import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractor
import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractor
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractorImpl
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenterImpl
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenter
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenterImpl
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenterImpl
import dagger.Module
import dagger.Provides

@Module
class SignatureModule {

    @Provides
    fun bindSignatureExamplePresenter(signatureExamplePresenter: SignatureExamplePresenterImpl): SignatureExamplePresenter = signatureExamplePresenter

    /**
     * SignaturePresenter and SignatureExamplePresenter are separate bindings, so injecting one
     * never yields the other.
     */
    @Provides
    fun bindSignaturePresenter(signaturePresenter: SignaturePresenterImpl): SignaturePresenter = signaturePresenter

    @Provides
    fun bindUpdateUserSignatureInteractor(updateUserSignatureInteractor: UpdateUserSignatureInteractorImpl): UpdateUserSignatureInteractor = updateUserSignatureInteractor

    @Provides
    fun bindUpdateUserContactEmailInteractor(updateUserContactEmailInteractor: UpdateUserContactEmailInteractorImpl): UpdateUserContactEmailInteractor = updateUserContactEmailInteractor

    @Provides
    fun bindContactMailPresenter(contactMailPresenter: ContactMailPresenterImpl): ContactMailPresenter = contactMailPresenter

    /**
     * Like the other providers, this one only retypes its argument, and Dagger's handling of
     * SkipSignatureInteractorImpl decides how it is built and scoped.
     */
    @Provides
    fun bindSkipSignatureInteractor(skipSignatureInteractor: SkipSignatureInteractorImpl): SkipSignatureInteractor = skipSignatureInteractor
}
