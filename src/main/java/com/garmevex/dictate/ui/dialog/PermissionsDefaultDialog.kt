/*
 * Asks the user to grant permissions, using a fixed title and text, and posts the answer under the
 * class name. The boolean argument showOpenSettings, which is false when absent, sets both the
 * confirm-button label and the posted value.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import com.garmevex.speech.write.R

class PermissionsDefaultDialog : ConfirmationDialog() {
    companion object {
        private val TAG = PermissionsDefaultDialog::class.java.name
        fun getClassName() = TAG
    }

    private val cancelable = true
    override fun isTranslucent(): Boolean {
       return cancelable
    }

    override fun onHidden() {
         viewModel.navigateUp();
    }

    /**
     * Cancelling posts no result.
     */
    override fun onCancelled() {

    }

    /**
     * With showOpenSettings true the result is false and the button reads open settings. Otherwise
     * the result is true, so a dialog with no arguments at all posts true.
     */
    override fun onDeleteConfirmed() {
        val showOpenSettings = arguments?.getBoolean("showOpenSettings") == true
        if(showOpenSettings) {
            setNavigationResult(TAG, false)
        }
        else {
            setNavigationResult(TAG, true)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        getBinding()?.titleTextView?.setText(getString(R.string.grant_permissions))
        getBinding()?.contentTextView?.setText(getString(R.string.grant_permissions_items))
        val showOpenSettings = arguments?.getBoolean("showOpenSettings") ?: false;
        getBinding()?.okButton?.text = getString(if (showOpenSettings) R.string.open_settings else R.string.ok)
    }
}
