/*
 * Shows a bottom-sheet confirmation that asks either to approve or to delete, chosen by a boolean
 * stored under "Approve", and reports the choice back as a navigation result. The binding comes
 * from a factory object. onViewCreated picks the title, description and confirm-button texts from
 * that boolean and registers a one-shot layout listener that fades the content in once the card is
 * measured. Tapping the background or cancel disables all three controls and runs the fade-out
 * that ends in navigating up. Tapping confirm disables them and posts the boolean under the class
 * name.
 */
package com.garmevex.dictate.ui.dialog

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import com.garmevex.speech.write.R
import app.ui.binding.ApproveRejectDialogBinding
import app.ui.helpers.animateFloat

class ConfirmApproveRejectDialog : BaseBottomDialog<ApproveRejectDialogBinding>() {

    companion object {
        /**
         * The class name is both the name that getClassName returns and the key under which the
         * result is posted.
         */
        private val TAG = ConfirmApproveRejectDialog::class.java.name
        fun getClassName() = TAG
        fun resultKey() = TAG
    }



    // Fades the content in once the card has been laid out.
    class ApproveRejectLayoutListener(private val baseDialog: BaseBottomDialog<*>,
        private val view: View,
        private val dialog: ConfirmApproveRejectDialog
    ) : ViewTreeObserver.OnGlobalLayoutListener
    {
        // Acts only while the fragment is attached. The listener unregisters itself on the first
        // such layout, so the fade-in runs once, and the version check picks the older removal
        // method below Jelly Bean.
        @SuppressLint("ObsoleteSdkInt")
        override fun onGlobalLayout() {
            if (baseDialog.isAdded) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                dialog.fadeView(dialog.getBinding()?.contentFrame, true)
            }
        }
    }


    /**
     * Always inflates with attachToParent false, whatever the third argument says, so the fragment
     * attaches the view itself.
     */
    object DeleteBinderFactory : (LayoutInflater, ViewGroup?, Boolean) -> ApproveRejectDialogBinding {
        override fun invoke(p1: LayoutInflater, p2: ViewGroup?, p3: Boolean): ApproveRejectDialogBinding  {
            return ApproveRejectDialogBinding.inflate(p1, p2, false)
        }
    }

    private val bindingFactory = DeleteBinderFactory
    private val cancelable = true
    private var approve = true


    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> ApproveRejectDialogBinding
        get() = bindingFactory


    override fun isTranslucent(): Boolean {
      return cancelable
    }

    /**
     * The duration is not used; closing always goes through the fixed 200 ms fade in
     * hideWithAnimation.
     */
    override fun hideCard(duration: Long) {
        hideWithAnimation()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState.apply { putBoolean("Approve", approve) })
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle);
        // Arguments are read after the saved bundle, so when both hold the key the argument value
        // wins. A bundle without the key yields false, because getBoolean defaults to false. For
        // example, arguments with Approve=false select the confirm-delete title, the delete
        // description and the delete button label.
        bundle?.apply {
            approve = this.getBoolean("Approve")
        }
        arguments?.apply {
            approve = this.getBoolean("Approve")
        }
        getBinding()?.titleTextView?.setText(getString(if (approve) R.string.action_confirm_approve else R.string.action_confirm_delete))
        getBinding()?.descriptionTextView?.setText(getString(if (approve) R.string.confirm_approve else R.string.confirm_delete))
        getBinding()?.approveButton?.setText(getString(if (approve) R.string.approve else R.string.delete))

        if (null != getBinding()?.cardView) {
            if (isAdded)
                getBinding()?.let {
                    val l1: ViewTreeObserver.OnGlobalLayoutListener = ApproveRejectLayoutListener(this, it.cardView, this)
                    it.cardView.viewTreeObserver.addOnGlobalLayoutListener(l1)
                }
        }
        bindClickListeners()
    }

    private fun bindClickListeners() {
        // The background frame and the cancel button share one handler, so tapping outside the
        // card and pressing cancel both close the dialog.
        listOf(getBinding()?.contentFrame, getBinding()?.cancelButton).forEach { view -> view?.setOnClickListener { onHideClicked(this, it) } }
        getBinding()?.approveButton?.setOnClickListener { onConfirmClicked(this, it) } }


    private fun onHideClicked(dialog: ConfirmApproveRejectDialog, view: View?) {
        dialog.disableButtons()
        dialog.hideWithAnimation()
    }

    private fun onConfirmClicked(dialog: ConfirmApproveRejectDialog, view: View?) {
        // Confirming only posts the boolean under TAG and does not close the dialog here.
        dialog.disableButtons()
        dialog.setNavigationResult(TAG, approve)
    }

    /**
     * Disabling all three controls stops a second tap from posting another result or starting
     * another fade.
     */
    private fun disableButtons() {
        getBinding()?.contentFrame?.isEnabled = false
        getBinding()?.cancelButton?.isEnabled = false
        getBinding()?.approveButton?.isEnabled = false
    }

    private fun hideWithAnimation() {
        fadeView(getBinding()?.contentFrame, false)
        // The inner container is set fully opaque before fading to 0, so the fade always starts
        // from full alpha. navigateUp runs only if the fragment is still attached when the
        // animation ends.
        getBinding()?.apply {
            this.innerContainer.alpha = 1f
            // Fades the inner container out, then closes the dialog.
            this.innerContainer.animateFloat(
                alpha = 0f, duration = 200, interpolator = AccelerateInterpolator()
            ) {
                if (isAdded)
                    viewModel.navigateUp()
            }
        }
       }
}
