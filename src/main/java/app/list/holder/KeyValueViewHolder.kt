/*
 * Binds a key and value row with an optional drawable at the value's end, and sizes the value view
 * to fill the width that the key leaves.
 */
package app.list.holder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.speech.write.R

class KeyValueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val keyTextView: TextView by lazy {
        itemView.findViewById(R.id.keyTextView)!!
    }

    private val valueTextView: TextView by lazy {
        itemView.findViewById(R.id.valueTextView)!!
    }

    fun bind(position: Int, key: String, value: String, drawable: Drawable?, clickListener: View.OnClickListener) {
        keyTextView.text = key
        valueTextView.text = value
        valueTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        valueTextView.isClickable = false
        itemView.setTag(position)
        itemView.setOnClickListener(clickListener)

        // Width is zero until the row has been laid out, so the first bind keeps the XML width;
        // for example, a 1080-pixel row with a 300-pixel key gives the value 780.
        if (itemView.width != 0) {
            val width: Int = itemView.width - keyTextView.width
            val params = valueTextView.layoutParams
            params.width = width
            valueTextView.layoutParams = params
        }
    }
}
