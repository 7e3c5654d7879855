/*
 * Footer row whose text is set from a string resource only when the row view is itself a TextView.
 */
package app.list.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TaskHistoryFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setTextFromResource(resId: Int) {
        (itemView as? TextView)?.setText(resId)
    }
}
