/*
 * A bottom sheet asks the user to set up a signature and reports the outcome to the screen that
 * opened it. onCreate builds a Dagger component, injects the presenter and hands it the User taken
 * from the arguments. The "not ask again" text asks the presenter to skip, and the presenter
 * answers through onSignatureSkipped or onSignatureSkipError. The "set up now" button reports
 * Completed directly. Every outcome is written as a SignatureState into the previous back stack
 * entry's savedStateHandle under the class-name key.
 */
package com.garmevex.dictate.ui.fragment.ftl

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenter
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.speech.write.R
import app.ui.binding.SignatureExampleDialogBinding
import di.DaggerSignatureComponent
import base.app
import java.io.Serializable
import javax.inject.Inject
import modules.ActionsModule
import app.navigation.DialogNavigator

class SignatureExampleFragment : BottomSheetDialogFragment(), SignatureExamplePresenter.SignatureView {

    @Inject
    lateinit var signatureExamplePresenter: SignatureExamplePresenter

    private var binding: SignatureExampleDialogBinding? = null

    private val component by lazy {
        DaggerSignatureComponent.builder()
            .applicationComponent(app().appComponent)
            .actionsModule(ActionsModule())
            .build()
    }

    private val homeActivity: DialogNavigator by lazy {
        (activity as HomeActivity).router
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before the presenter is read below, because reading the lateinit
        // presenter any earlier would throw.
        component.inject(this)
        super.onCreate(savedInstanceState)

        // The "user" argument is required: a null Bundle or a missing entry throws, so callers
        // must always pass a User parcelable.
        arguments?.getParcelable<User>("user")?.also { user ->
            signatureExamplePresenter.user = user
        } ?: throw IllegalStateException("Missing User object")

        retainInstance = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SignatureExampleDialogBinding.inflate(inflater, container, false)
        // The root is returned unchanged after a layout listener is registered on it that caps the
        // sheet's height.
        return binding!!.root.adjustMaxHeight()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared once the view is gone, which is why the listener setup below uses
        // safe calls.
        binding = null
    }

    override fun onSignatureSkipError(errorMessage: ErrorMessage) {
        setNavigationResult(TAG, result = SignatureState.Failed(errorMessage))
    }

    override fun onSignatureSkipped() {
        setNavigationResult(TAG, SignatureState.Skipped)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached before the click listeners exist, so its skip callbacks always
        // have a view to reach.
        signatureExamplePresenter.attachView(this)

        binding?.textViewNotAskAgain?.setOnClickListener(::onSkipClicked)
        binding?.buttonSetupNow?.setOnClickListener(::onConfirmClicked)
    }

    /**
     * This is true only while the fragment is added to an activity.
     */
    override fun ready() = isAdded

    /**
     * Adjust max height for screen.
     */
    private fun View?.adjustMaxHeight() = apply {
        this?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Extra check. Discard if dialog is not attached currently
                    val d = dialog as? BottomSheetDialog ?: return
                    // The listener returns early until the dialog and its bottom sheet exist, and
                    // it stays registered for the next layout pass.
                    @Suppress("DEPRECATION") var bottomSheet = d.findViewById<View?>(R.id.design_bottom_sheet) ?: return
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    // The height is capped at half the full display. On a 2000-pixel-tall screen,
                    // a 1400-pixel sheet becomes 1000 pixels, while a 600-pixel sheet stays at
                    // 600.
                    bottomSheet.layoutParams = bottomSheet.layoutParams.apply { height = minOf(bottomSheet.height, Resources.getSystem().displayMetrics.heightPixels / 2) }
                    // The listener is removed only after a pass that resized the sheet, so the
                    // resize runs once.
                    this@adjustMaxHeight?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        )
    }

    /**
     * Calls the presenter to skip the signature.
     */
    private fun onSkipClicked(view: View) = signatureExamplePresenter.skip()

    /**
     * Reports the signature setup as completed to the previous destination.
     */
    private fun onConfirmClicked(view: View) {
        setNavigationResult(TAG, SignatureState.Completed)
    }

    /**
     * Stores the result in the saved state of the previous back stack entry.
     */
    private fun <T> setNavigationResult(key: String, result: T): Unit? =
        findNavController().previousBackStackEntry?.savedStateHandle?.set(key, result)

    companion object {

        // The fully qualified class name serves both as the result key and as the dialog tag.
        private val TAG: String = SignatureExampleFragment::class.java.name
        fun getTag() = TAG

        // The states are Serializable so they can be stored in the SavedStateHandle; Failed
        // carries the presenter's error message.
        sealed class SignatureState : Serializable {
            object Completed : SignatureState()
            object Skipped : SignatureState()
            class Failed(val errorMessage: ErrorMessage): SignatureState()
        }
    }
}
