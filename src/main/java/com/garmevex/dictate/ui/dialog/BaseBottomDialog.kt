/*
 * Base for full-screen dialogs whose view comes from a binding that each subclass supplies through
 * bindingInflater. The binding exists only between onCreateView and onDestroyView, so every
 * accessor returns null outside that span. Once the activity is created, the window gets its
 * status bar styling, optional translucency and animation.
 */
package com.garmevex.dictate.ui.dialog

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.speech.write.R
import app.util.AppVariant
import app.ui.helpers.animateFloat
import app.navigation.DialogNavigator

abstract class BaseBottomDialog<VB : ViewBinding> : DialogFragment() {

    /**
     * Renames the getter for the JVM so it does not clash with the explicit getBinding() function,
     * which has the same signature.
     */
    @get:JvmName("binding")
    var binding: VB? = null

    fun getBinding(): VB? = binding

    val viewBinding: VB?
        get() = binding

    fun viewBinding(): VB? = binding

    val dialogBinding: VB?
        get() = binding
    protected fun currentBinding(): VB? = binding
    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Works only through dialog.window; if there is no window, the styling is skipped.
        applyStatusBarStyle()
        // Set the animation after the window is created
        dialog?.window?.attributes?.windowAnimations = R.style.DefaultDialogAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.FullScreenDialogStyle)
    }

    /**
     * Receives attachToParent as false so the root is returned to the fragment rather than added
     * to the container.
     */
    abstract val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> VB
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = bindingInflater.invoke(layoutInflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the reference lets the old view be collected; callers must treat null as a
        // view that is gone.
        binding = null
    }

    abstract fun isTranslucent(): Boolean

    /**
     * Sets or clears the light status bar bit on API 23 and newer; older versions are left
     * unchanged.
     */
    private fun setLightStatusBar(status: Boolean, window: Window) {
        if (Build.VERSION.SDK_INT >= 23) {
            val flags = window.decorView.systemUiVisibility
            if (status) {
                window.decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0) {
                // With the bit set, xor turns it off; the guard is needed because on a cleared bit
                // xor would turn it on.
                window.decorView.systemUiVisibility = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    abstract fun hideCard(delay: Long = 0)

    private fun makeWindowTranslucent() {
        if (isTranslucent()) {
            with(dialog?.window) {
                this?.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                )
                this?.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
            }
        }
    }

    private fun applyStatusBarStyle() {
        // isSpeechWrite is true when any of the three variants has the value "speechWrite", which
        // selects the secondary background with dark icons; otherwise the dark primary color is
        // used and the light bit is cleared.
        dialog?.window?.let { window ->
            val isSpeechWrite = listOf(AppVariant.BEACON, AppVariant.SPEECH_WRITE, AppVariant.CAPPAGH)
                .map { it.value }
                .contains("speechWrite")
            val colorRes = if (isSpeechWrite) R.color.colorBackgroundSecondary else R.color.colorPrimaryDark
            setLightStatusBar(isSpeechWrite, window)
            // statusBarColor only takes effect while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(requireContext(), colorRes)
            makeWindowTranslucent()
        }
    }

    /**
     * Fades from 0 to 1 when open is true, or from 1 to 0 otherwise, over 250 ms, and writes the
     * final alpha again at the end; a null view is ignored.
     */
    fun fadeView(view: View?, open: Boolean) {
        view?.let {
            view.alpha = if (open) 0f else 1f
            view.animateFloat(alpha = (if (open) 1f else 0f), duration = 250) {
                view.alpha = (if (open) 1f else 0f)
            }
        }
    }

    /**
     * Resolved on first access and then cached; throws if the activity is missing or is not a
     * HomeActivity.
     */
    val viewModel: DialogNavigator by lazy {
        (activity as HomeActivity).router
    }

    fun navigator(): DialogNavigator = viewModel

    val isLandscape: Boolean
        get() = (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    /**
     * Stores data under key for the previous back stack entry to read; returns null when there is
     * no previous entry.
     */
    fun <T> setNavigationResult(key: String, data: T): Unit? =
        androidx.navigation.fragment.NavHostFragment.findNavController(this).previousBackStackEntry?.savedStateHandle?.set(key, data)
}
