/*
 * Helpers that show or hide the soft keyboard, move focus to empty fields, switch the window's
 * soft input mode and turn system bar insets into view margins. Hiding mostly runs through
 * focus-change listeners, which hide the keyboard when focus leaves a watched view. The shared
 * state lives in the SoftInputState companion. setSoftInputAdjustResize records the chosen mode
 * there, and the insets listener caches the top and bottom system bar sizes there and reuses them
 * on every view it is attached to.
 */
package app.ui.keyboard

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.util.AppInfo

/**
 * Clears focus from the activity's focused view; evaluates to null when there is no activity or no
 * focused view.
 */
val Fragment.clearFragmentFocus: Unit?
    get() = activity?.currentFocus?.let {
        if (it.isFocused) it.clearFocus()
    }

val Activity.hideKeyboardFromActivity: Boolean?
    get() = currentFocus?.hideSoftInput(this@hideKeyboardFromActivity)

/**
 * Clears focus first, then hides using the fragment root view's window token; null when the
 * fragment has no view.
 */
val Fragment.hideKeyboardFromFragment: Boolean?
    get() = view?.apply {
        this@hideKeyboardFromFragment.clearFragmentFocus
    }?.hideSoftInput(context)

fun Fragment.focusFirstEmptyField(
    views: List<EditText?>,
    isSmartFocusing: Boolean
) {
    // Null entries and empty fields both count as unfilled.
    val fullyFilledFields = views.count { !it?.text.isNullOrEmpty() }

    // With smart focusing, one filled field is enough to stop, e.g. three fields with one filled
    // give a count of 1 and nothing is focused.
    if (isSmartFocusing && fullyFilledFields > 0)
        return

    // Picks the first focusable empty field, skipping nulls, and focuses it with the keyboard.
    views.firstOrNull { it?.isFocusable == true && it.text?.isEmpty() == true }?.let {
        focusAndShowKeyboard(it)
    }
}


/**
 * Evaluates to null when the context is null or its input service is not an InputMethodManager.
 */
private fun View.hideSoftInput(context: Context?) =
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                windowToken,
                0
        )

private fun View.showSoftInput(context: Context?) =
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(this,
                SHOW_IMPLICIT)


fun Activity.hideKeyboardOnFocusChange(view: View?) =
    view?.setOnFocusChangeListener { _, hasFocus ->
        onActivityFocusChanged(hasFocus)
    }

fun Fragment.hideKeyboardOnFragmentFocusChange(view: View?) =
    view?.setOnFocusChangeListener { _, hasFocus ->
        onFragmentFocusChanged(hasFocus)
    }

fun Fragment.hideKeyboardWhenFocusChangesOn(views: List<View?>) {
    views.forEach { view ->
        view?.setOnFocusChangeListener { _, hasFocus ->
            onViewsFocusChanged(views, hasFocus)
        }
    }
}

private fun Fragment.onViewsFocusChanged(views: List<View?>, hasFocus: Boolean) {
    // Hides only when no view in the group still holds focus, so the check covers the whole group
    // rather than one field.
    if (!hasFocus && views.none { it?.isFocused == true }) {
        hideKeyboardFromFragment
    }
}

private fun Activity.onActivityFocusChanged(hasFocus: Boolean) {
    if (!hasFocus) {
        hideKeyboardFromActivity
    }
}

private fun Fragment.onFragmentFocusChanged(hasFocus: Boolean) {
    if (!hasFocus) {
        hideKeyboardFromFragment
    }
}


fun Activity.focusAndShowKeyboardForActivity(view: View?): Unit? =
    view?.run {
        // An already focused view is left alone, and the keyboard shows only if requestFocus
        // succeeds.
        if (!hasFocus()) {
            if (requestFocus()) {
                showSoftInput(this@focusAndShowKeyboardForActivity)
            }
        }
    }

/**
 * requestFocus is attempted only when the view lacks focus, so an already focused view yields
 * false and gets no keyboard call.
 */
private fun View.requestFocusIfNeeded() = !hasFocus() && requestFocus()

fun Fragment.focusAndShowKeyboard(view: View?): Unit? =
    view?.let {
        if (it.requestFocusIfNeeded()) it.showSoftInput(context)
    }

/**
 * Switches the window's soft input mode between adjustResize and adjustPan
 */
fun Fragment.setSoftInputAdjustResize(isAdjustResize: Boolean) {
    SoftInputState.adjustResize = isAdjustResize
    // setSoftInputMode with adjust flags is deprecated, hence the suppression.
    @Suppress("DEPRECATION")
    activity?.window?.setSoftInputMode(
            if (isAdjustResize) SOFT_INPUT_ADJUST_RESIZE
            else SOFT_INPUT_ADJUST_PAN
    )
}

fun setupUiWindowInsets(view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { reusableView, windowInsets ->
        applyWindowInsets(view, reusableView, windowInsets)
    }
}

private fun applyWindowInsets(
    view: View,
    listenerView: View,
    windowInsets: WindowInsetsCompat
): WindowInsetsCompat {
    // Insets are read while the cached bottom is 0; once a nonzero bottom is stored, later
    // dispatches reuse the cached pair.
    if (SoftInputState.bottomInset == 0) {
        SoftInputState.topInset = WindowInsetsCompat.Type.systemBars().let(windowInsets::getInsets).top
        SoftInputState.bottomInset = WindowInsetsCompat.Type.systemBars().let(windowInsets::getInsets).bottom
    }
    (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
        setMargins(leftMargin, SoftInputState.topInset, rightMargin, SoftInputState.bottomInset)
        view.layoutParams = this
    }
    // Insets are returned unconsumed, so children still receive them.
    return windowInsets
}

fun setupUiWindowInsetsIfNeeded(view: View?) {
    // The listener is installed only when AppInfo.isAndroidROrAbove() is true.
    if (AppInfo.isAndroidROrAbove()) {
        view?.apply {
            setupUiWindowInsets(this)
        }
    }
}

fun DialogFragment.focusAndShowDialogKeyboard(view: View?): Unit? =
    view?.let {
        if (it.requestFocusIfNeeded()) {
            // For dialogs the keyboard is requested through the dialog window's soft input state
            // rather than through InputMethodManager.
            dialog?.window?.setSoftInputMode(
                    SOFT_INPUT_STATE_VISIBLE
            )
        }
    }
