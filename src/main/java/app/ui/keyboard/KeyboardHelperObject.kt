/*
 * Gives screens one object for keyboard calls, with several names leading to the same extension.
 * focus, requestInputFocus, refocusInput and attachKeyboard all run showKeyboard; attach runs
 * register and detach runs unregister.
 */
package app.ui.keyboard

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * The keyboard calls the screens make through one object, each served by the extensions in
 * KeyboardHelper.kt.
 */
object KeyboardHelper {

    /**
     * Only reads the hideKeyboardFromFragment extension property and discards its value, so that
     * property's getter is the whole effect; unregister does the same.
     */
    fun hideKeyboard(fragment: Fragment) {
        fragment.hideKeyboardFromFragment
    }

    fun showKeyboard(fragment: Fragment, view: View?) {
        fragment.focusAndShowKeyboard(view)
    }

    fun focus(fragment: Fragment, view: View?) = showKeyboard(fragment, view)

    fun requestInputFocus(fragment: Fragment, view: View?) = showKeyboard(fragment, view)

    fun refocusInput(fragment: Fragment, view: View?) = showKeyboard(fragment, view)

    /**
     * The view is ignored, and resize mode is always switched on.
     */
    fun adjustKeyboardMode(fragment: Fragment, view: View?) {
        fragment.setSoftInputAdjustResize(true)
    }

    fun setupKeyboard(dialog: DialogFragment, view: View?) {
        dialog.focusAndShowDialogKeyboard(view)
    }

    fun register(fragment: Fragment, views: List<View?>) {
        fragment.hideKeyboardWhenFocusChangesOn(views)
    }

    fun attach(fragment: Fragment, views: List<View?>) = register(fragment, views)

    fun unregister(fragment: Fragment) {
        fragment.hideKeyboardFromFragment
    }

    fun detach(fragment: Fragment) = unregister(fragment)

    fun attachKeyboard(fragment: Fragment, view: View?) = showKeyboard(fragment, view)

    fun detachKeyboard(fragment: Fragment, view: View?) {
        fragment.hideKeyboardOnFragmentFocusChange(view)
    }
}
