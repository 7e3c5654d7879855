/*
 * Reports whether the manager currently finds a fragment under this tag.
 */
package app.util

import androidx.fragment.app.FragmentManager

fun FragmentManager.hasFragmentWithTag(tag: String): Boolean {
    return findFragmentByTag(tag) != null
}
