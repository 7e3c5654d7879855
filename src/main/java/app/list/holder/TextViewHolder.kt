/*
 * Binds a section header row whose item view is itself the TextView.
 */
package app.list.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.HeaderTitleBinder
import app.settings.item.SectionHeaderSettingItem

class TextViewHolder(view: View) : RecyclerView.ViewHolder(view), HeaderTitleBinder {
    fun bind(position: Int, item: SectionHeaderSettingItem?, onClickListener: View.OnClickListener) {
        itemView.setTag(position)
        itemView.setOnClickListener(onClickListener)
        // The item view must be a TextView or the cast throws; a null item keeps the previous
        // text.
        if (item != null) {
            (itemView as TextView).text = item.title
        }
    }
}
