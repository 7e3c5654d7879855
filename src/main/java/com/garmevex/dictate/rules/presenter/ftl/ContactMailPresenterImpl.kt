/*
 * Runs the contact-mail step by setting up the interactor held by the base class and then
 * executing it. updateContactMail and skip first set the interactor's type, and update also sets
 * the address. All three entry points then go through executeUpdateContactMail. That method passes
 * a new callback, which maps the type the interactor reports back to the saved or skipped view
 * method.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractor
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractorType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.PresenterImpl

class ContactMailPresenterImpl(
    interactor: UpdateUserContactEmailInteractor):
    PresenterImpl<ContactMailPresenter.ContactMailView, UpdateUserContactEmailInteractor>(interactor), ContactMailPresenter {

    override fun attachView(view: ContactMailPresenter.ContactMailView) {
        this.view = view
    }

    /**
     * Drops the call when no view is attached or ready() returns false, so a result that arrives
     * while the view is not ready is lost and not queued.
     */
    private fun notifyView(block: ContactMailPresenter.ContactMailView.() -> Unit) {
        view?.run {
            if (ready()) block(this)
        }
    }

    override fun updateContactMail(mailAddress: String) {
        // interactor is nullable, so with no interactor these assignments and the later execute
        // call do nothing, and the view hears nothing.
        interactor?.type = UpdateUserContactEmailInteractorType.UPDATE
        interactor?.contactEmail = mailAddress
        executeUpdateContactMail()
    }

    override fun skip() {
        interactor?.type = UpdateUserContactEmailInteractorType.SKIP
        executeUpdateContactMail()
    }

    override fun retry() {
        // Sets nothing, so it reruns with the type and address the interactor still holds from the
        // most recent update or skip.
        executeUpdateContactMail()
    }

    private fun executeUpdateContactMail() {
        interactor?.execute(object : UpdateUserContactEmailInteractor.Callback{

            override fun onUserContactEmailUpdated(type: UpdateUserContactEmailInteractorType) {
               // Branches on the type the interactor passes back, so a SKIP result reaches
               // onUserContactMailSkipped and an UPDATE result reaches onUserContactMailSaved.
               when (type) {
                    UpdateUserContactEmailInteractorType.UPDATE -> notifyView { onUserContactMailSaved() }
                    UpdateUserContactEmailInteractorType.SKIP -> notifyView { onUserContactMailSkipped() }
                }
            }

            override fun onError(errorMessage: ErrorMessage) {
                notifyView { onUserContactMailUpdateError(errorMessage) }
            }
        })
    }
}
