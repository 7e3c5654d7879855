/*
 * Binds a two-line setting row, hiding the title when it is empty so that only the description
 * shows, and tags the row with its position for the shared click listener.
 */
package app.list.holder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.speech.write.R
import app.settings.item.TwoLineSettingItem

class DescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleTextView: TextView by lazy {
        itemView.findViewById(R.id.setting_title)!!
    }

    private val descriptionTextView: TextView by lazy {
        itemView.findViewById(R.id.setting_description)!!
    }

    fun bind(position: Int, item: TwoLineSettingItem?, onClickListener: View.OnClickListener) {
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
        item?.let {
            // An empty title sets the title view to GONE rather than INVISIBLE, so the description
            // moves up into its place.
            if (it.title.isNotEmpty()) {
                titleTextView.text = it.title
                titleTextView.visibility = View.VISIBLE
                descriptionTextView.text = it.description
            } else {
                titleTextView.visibility = View.GONE
                descriptionTextView.text = it.description
            }
            if (it.sameColorEnabled) {
                // When the flag is on, the title and the description get the same secondary color.
                val color: Int = ContextCompat.getColor(itemView.context, R.color.colorAdapterTextSecondary)
                titleTextView.setTextColor(color)
                descriptionTextView.setTextColor(color)
            }
        }
    }
}
