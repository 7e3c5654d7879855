/*
 * Binds a selector setting row: the title, the chosen value or a placeholder when none is set, and
 * a drop-down arrow at the value's end. The row is tagged with its position for the shared click
 * listener.
 */
package app.list.holder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.speech.write.R
import app.settings.item.SelectorSettingItem

class SelectorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleTextView: TextView by lazy {
        itemView.findViewById(R.id.setting_title)!!
    }

    private val selectorTextView: TextView by lazy {
        itemView.findViewById(R.id.setting_selected)!!
    }

    fun bind(position: Int, item: SelectorSettingItem?, onClickListener: View.OnClickListener) {
        itemView.setTag(position)
        itemView.setOnClickListener(onClickListener)
        // A null item updates only the tag and the listener.
        if (item != null) {
            titleTextView.text = item.title
            // A null, empty or whitespace-only value, such as "  ", shows the item's emptyValue
            // instead.
            if (item.value.isNullOrBlank()) {
                selectorTextView.text = item.emptyValue
            } else {
                selectorTextView.text = item.value
            }
            try {
                selectorTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_arrow_drop_down_black_24dp),
                    null)
            } catch (ex: Exception) {
                // The failure goes to the emitter when one is set; an exception from the second
                // lookup is not caught and leaves bind.
                LoggerDelegate.emitter?.invoke(ex)
                // Fall back to the platform arrow drawable
                selectorTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(itemView.context, android.R.drawable.arrow_down_float),
                    null)
            }
        }
    }
}
