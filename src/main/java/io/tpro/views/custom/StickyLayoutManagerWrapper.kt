/*
 * Sticky-header layout manager that swallows IndexOutOfBoundsException thrown during layout and
 * disables predictive item animations.
 */
package io.tpro.views.custom

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

internal class StickyLayoutManagerWrapper(context: Context, headers: StickyHeaderHandler) :
	StickyLayoutManager(context, headers) {

	override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
		try {
			super.onLayoutChildren(recycler, state)
		} catch (ignored: IndexOutOfBoundsException) {
			// index errors during layout are ignored
		}
	}

	/**
	 * Returning false makes RecyclerView skip the pre-layout pass that predictive animations need.
	 */
	override fun supportsPredictiveItemAnimations(): Boolean {
		return false
	}
}
