package base

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.navigation.DialogNavigator
import app.navigation.setResult
import common.HomeViewStateProvider
import com.garmevex.dictate.ui.activity.HomeActivity

/**
 * A fragment whose view is a view binding made by [bindingInflater]. The binding is there from
 * onCreateView to onDestroyView, and null outside that span.
 */
abstract class BaseBindingFragment<VB : ViewBinding> : Fragment() {

    abstract val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> VB

    @get:JvmName("binding")
    var binding: VB? = null

    fun getBinding(): VB? = binding

    /** The host activity's navigator, for the fragment's dialogs and screens. */
    val dialogNavigator: DialogNavigator
        get() = (requireActivity() as HomeActivity).router

    fun dialogNavigator(): DialogNavigator = dialogNavigator

    fun navigator(): DialogNavigator = dialogNavigator

    /** Hands [result] to the screen that opened this one, which observes [key]. */
    fun sendResult(key: String, result: Any?) = setResult(key, result)

    fun sendEffect(key: String, result: Any?) = setResult(key, result)

    fun <T> setNavigationResult(key: String, data: T) = setResult(key, data)

    /** True while the screen is being left. */
    fun isNavigating(): Boolean = isRemoving

    /** The user's settings ask for the security PIN. */
    val isPinRequired: Boolean
        get() = (activity as? HomeViewStateProvider)?.homeViewState?.isSecurityPinAlwaysRequired == true

    /** Drops the result kept under [tag] on the current screen. */
    fun navigateTo(tag: String) = dialogNavigator.navigateByName<Any?>(tag)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bindingInflater(inflater, container, false).also { binding = it }.root

    /** Maker and model of the device; the login sends it as its push token. */
    fun deviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
