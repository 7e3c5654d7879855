package app.callback

import android.view.View

/**
 * The buttons of a task row: position is the task's index in the list, adapterPosition the row's
 * position in the adapter (headers included).
 */
interface TaskActionCallback {
    fun onPriorityClick(position: Int, adapterPosition: Int, rootView: View, view: View)
    fun onPlayPauseClick(position: Int)
}
