/*
 * Header row holder; setTitle writes the given text into its title view.
 */
package app.list.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.speech.write.R
import app.list.holder.HeaderTitleBinder

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view), HeaderTitleBinder {

    /**
     * Nullable lookup, so setTitle does nothing when the layout lacks header_title.
     */
    private val headerTitleView: TextView? by lazy {
        itemView.findViewById(R.id.header_title)
    }

    fun setTitle(text: String) {
        headerTitleView?.text = text
    }
}
