/*
 * Confirms deleting a task, filling title and description from the arguments or the saved state.
 * Cancelling closes the dialog without posting a result.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import app.util.AnalyticsHelper

class DeleteTaskDialog : ConfirmationDialog() {
    companion object {
         val TAG = DeleteTaskDialog::class.java.name
         fun getClassName() = TAG
    }


    private val cancelable = true

    override fun isTranslucent(): Boolean {
       return cancelable
    }

    override fun onHidden() {
        viewModel.navigateUp()
    }

    override fun onCancelled() {
        onHidden()
    }

    /**
     * Posts a null result under TAG only when arguments exist, and does not close the dialog here.
     */
    override fun onDeleteConfirmed() {
        arguments?.let {
            it.getInt("position")
            setNavigationResult(TAG, null)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        AnalyticsHelper.logScreenView(activity, "Delete Task Dialog screen")
        // Each non-null bundle, arguments first, sets both texts and then has both keys removed.
        arrayOf(arguments, bundle).filterNotNull().forEach {
            binding?.titleTextView?.setText(it.getString("title"))
            binding?.contentTextView?.setText(it.getString("description"))
            it.remove("title")
            it.remove("description")
        }
    }
}
