/*
 * Shows a loading bottom sheet that the user cannot dismiss; it stays open until hideCard
 * navigates up. The binding comes from a factory object. After the card's first layout, a
 * self-removing listener fades the container frame in.
 */
package com.garmevex.dictate.ui.dialog

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.ui.binding.DialogLoadingBinding

class LoadingDialog : BaseBottomDialog<DialogLoadingBinding>() {

    companion object {
        private val TAG = LoadingDialog::class.java.name
    }

    /**
     * The third argument is ignored, so the layout is always inflated unattached.
     */
    object LoadingInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogLoadingBinding {
        override fun invoke(
            p1: LayoutInflater,
            p2: ViewGroup?,
            p3: Boolean
        ): DialogLoadingBinding {
            return DialogLoadingBinding.inflate(p1, p2, false)
        }
    }

    private val bindingFactory = LoadingInflater
    private val cancelable = true

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogLoadingBinding
        get() = bindingFactory

    override fun isTranslucent(): Boolean {
        return cancelable
    }

    /**
     * Closes at once with no fade, and the duration is not used.
     */
    override fun hideCard(duration: Long) {
       viewModel.navigateUp()
    }



    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // With isCancelable false, back presses and touches outside the sheet do not dismiss it.
        isCancelable = false

        if (null != binding?.cardView) {
            if (isAdded)
                binding?.let {
                    val l1: ViewTreeObserver.OnGlobalLayoutListener = LoadingLayoutListener(this, it.cardView, this)
                    it.cardView.viewTreeObserver.addOnGlobalLayoutListener(l1)
                }
        }
    }


    // Fades the container in once the card has been laid out.
    class LoadingLayoutListener(private val baseDialog: BaseBottomDialog<DialogLoadingBinding>,
                                    private val view: View,
                                    private val dialog: LoadingDialog
    ) : ViewTreeObserver.OnGlobalLayoutListener
    {
        @SuppressLint("ObsoleteSdkInt")
        override fun onGlobalLayout() {
            // Runs only while attached and removes itself first, so the fade-in of containerFrame
            // happens on a single layout pass. Below Jelly Bean it uses the older removal method.
            if (baseDialog.isAdded) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                dialog.fadeView(dialog.binding?.containerFrame, true)
            }
        }
    }
}
