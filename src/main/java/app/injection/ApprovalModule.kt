package app.injection

import com.garmevex.dictate.rules.presenter.home.ApprovalPresenter
import com.garmevex.dictate.rules.presenter.home.ApprovalPresenterImpl

/**
 * The approval tab's module: binds its presenter to its interface.
 */
class ApprovalModule {

    fun bind(approvalPresenter: ApprovalPresenterImpl): ApprovalPresenter = approvalPresenter
}
