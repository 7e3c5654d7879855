package navigation

import androidx.fragment.app.Fragment

/**
 * Removes the fragment added under tag to this fragment's manager, if there is one, so a flow
 * that opens it again starts from a fresh instance.
 */
fun Fragment.removeFragmentByTag(tag: String) {
    val fragment = parentFragmentManager.findFragmentByTag(tag) ?: return
    parentFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
}
