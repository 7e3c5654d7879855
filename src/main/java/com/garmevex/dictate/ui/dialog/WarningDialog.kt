/*
 * Shows a confirmation-style warning whose title, description, cancelability and positive button
 * text come from its arguments, with the cancel button always hidden. onCreate reads the arguments
 * and onViewCreated writes them into the binding. The overridden ConfirmationDialog callbacks
 * report a Confirmed or Cancelled Action under TAG, or close through the view model once hidden.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.garmevex.speech.write.R
import app.util.AnalyticsHelper.logScreenView
import java.io.Serializable

class WarningDialog : ConfirmationDialog() {

    companion object {
        val TAG: String = WarningDialog::class.java.name

        sealed class Action : Serializable {
            object Confirmed : Action()
            object Cancelled : Action()
        }
    }

    /**
     * Set only in onCreate when arguments exist; onViewCreated reads both.
     */
    private lateinit var title: String
    private lateinit var description: String
    private var cancelable: Boolean = false
    private var positiveButtonTextId: Int = R.string.ok

    override fun isTranslucent(): Boolean = cancelable

    /**
     * Closes through the view model only while the dialog is still attached.
     */
    override fun onHidden() {
        if (isAdded) {
            viewModel.close()
        }
    }

    override fun onCancelled() {
        setNavigationResult(TAG, Action.Cancelled)
    }

    override fun onDeleteConfirmed() {
        setNavigationResult(TAG, Action.Confirmed)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("title", "")
            description = it.getString("description", "")
            isCancelable = it.getBoolean("cancelable", true)
            positiveButtonTextId = it.getInt("positiveButtonTextId", R.string.ok)
            // 0 is not a valid resource id, so an explicit 0 falls back to the OK string, just
            // like a missing key.
            if (positiveButtonTextId == 0) positiveButtonTextId = R.string.ok
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreenView(activity, "Warning Dialog screen")
        binding?.apply {
            titleTextView?.text = title
            contentTextView?.text = description
            // A blank description hides the content view instead of leaving an empty text area.
            contentTextView?.isVisible = !description.isBlank()
            cancelButton?.isVisible = false
            okButton?.text = getString(positiveButtonTextId)
        }
    }
}
