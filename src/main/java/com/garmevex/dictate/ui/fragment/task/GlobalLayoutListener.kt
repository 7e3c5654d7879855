/*
 * Waits for a global layout while the fragment is attached, then sets up and reveals the editor's
 * button bar and unregisters itself; while detached it stays registered.
 */
package com.garmevex.dictate.ui.fragment.task

import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

class GlobalLayoutListener constructor(private val fragment: Fragment, private val view: View, private val taskEditorFragment: TaskEditorFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (!fragment.isAdded) return
        taskEditorFragment.onLayoutReady()
        taskEditorFragment.revealToolbar()
        view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }
}
