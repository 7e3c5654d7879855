package app.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

/**
 * Listens on the current entry's saved state. Any exception is passed to emitter, or dropped when
 * emitter is null.
 */
fun <T> NavController.observeResult(viewLifecycleOwner: LifecycleOwner, observer: Observer<T>, key: String) {
    try {
        currentBackStackEntry?.savedStateHandle?.getLiveData<T>(key)?.observe(viewLifecycleOwner, observer)
    } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
    }
}

@JvmName("observeResultOf")
fun <T> observeResult(navController: NavController, viewLifecycleOwner: LifecycleOwner, observer: Observer<T>, key: String) =
    navController.observeResult(viewLifecycleOwner, observer, key)

@JvmName("removeResultFrom")
fun removeResult(fragment: Fragment, key: String) = fragment.removeResult<Any?>(key)

@JvmName("removeResultOf")
fun <T> removeResult(fragment: Fragment, key: String) = fragment.removeResult<T>(key)

fun <T> Fragment.removeResult(key: String) {
    try {
        findNavController().currentBackStackEntry?.savedStateHandle?.remove<T>(key)
    } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
    }
}

/**
 * Writes to the previous entry, the caller that registered observeResult. With no previous entry
 * nothing is stored.
 */
fun Fragment.setResult(key: String, result: Any?) {
    try {
        findNavController().previousBackStackEntry?.savedStateHandle?.set(key, result)
    } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
    }
}

@JvmName("setResultOf")
fun setResult(fragment: Fragment, key: String, result: Any? = null) = fragment.setResult(key, result)
