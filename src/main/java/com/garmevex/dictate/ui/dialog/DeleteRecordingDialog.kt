/*
 * Confirms deleting a recording, whose title and description arrive under "title" and
 * "description". It posts the outcome under the class name: true on confirm and null on cancel,
 * each followed by navigating up.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import app.util.AnalyticsHelper

class DeleteRecordingDialog : ConfirmationDialog() {
    companion object {
        private val TAG = DeleteRecordingDialog::class.java.name
        fun getClassName() = TAG
    }


    private val cancelable = true
    override fun isTranslucent(): Boolean {
       return cancelable
    }

    override fun onHidden() {
        viewModel.navigateUp()
    }

    /**
     * A null result tells the receiver the delete was cancelled rather than confirmed.
     */
    override fun onCancelled() {
        setNavigationResult(TAG, null)
        onHidden()
    }

    override fun onDeleteConfirmed() {
        setNavigationResult(TAG, true)
        viewModel.navigateUp()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        AnalyticsHelper.logScreenView(activity, "Delete Recording Dialog screen")
        // Arguments are applied first, then the saved bundle. Each one sets both texts and then
        // has both keys removed from it.
        arrayOf(arguments, bundle).asSequence().filterNotNull().forEach {
            getBinding()?.titleTextView?.setText(it.getString("title"))
            getBinding()?.contentTextView?.setText(it.getString("description"))
            it.remove("title")
            it.remove("description")
        }
    }
}
