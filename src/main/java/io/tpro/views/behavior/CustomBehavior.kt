/*
 * Keeps a ViewGroup in a CoordinatorLayout clear of a Snackbar. The behavior depends only on
 * Snackbar layouts, shifts the child's translationY on every change to one, and resets it to zero
 * when the snackbar is removed.
 */
package io.tpro.views.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import kotlin.math.min

class CustomBehavior(context: Context, attrs: AttributeSet) :
    CoordinatorLayout.Behavior<ViewGroup>(context, attrs) {

  // Moves the child up by the part of the snackbar that is currently visible.
  private fun computeOffset(dependency: View): Float =
      min(0f, dependency.translationY - dependency.height)

  override fun layoutDependsOn(parent: CoordinatorLayout, child: ViewGroup, dependency: View) =
      dependency is Snackbar.SnackbarLayout

  override fun onDependentViewChanged(
      parent: CoordinatorLayout,
      child: ViewGroup,
      dependency: View
  ): Boolean {
    child.translationY = computeOffset(dependency)
    return true
  }

  override fun onDependentViewRemoved(parent: CoordinatorLayout, child: ViewGroup, dependency: View) {
    super.onDependentViewRemoved(parent, child, dependency)

    child.translationY = 0f
  }
}
