package app.callback

import android.view.View

/**
 * A tap on a task row's text; position is the task's index in the list.
 */
interface ItemClickListener {
    fun onItemClick(position: Int, itemView: View)
}
