/*
 * Lists recorder settings as key/value rows in a RecyclerView. The keys decide the row count, and
 * the values and drawables are read at the same position. Each row gets the shared click listener,
 * and the last row is drawn without a divider.
 */
package app.task.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.KeyValueViewHolder
import com.garmevex.speech.write.R

class RecorderSettingsAdapter(
    private val keys: List<String>,
    private val drawables: List<Drawable>,
    val values: List<String>,
    private var clickListener: View.OnClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): KeyValueViewHolder {
        return KeyValueViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_recorder_settings, parent, false)
        )
    }

    override fun getItemCount(): Int = keys.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Nothing is bound while clickListener is null, so rows then show whatever the inflated
        // layout or a recycled holder already holds.
        clickListener?.let { click ->
            keys.getOrNull(holder.adapterPosition)?.also { key ->
                if (holder is KeyValueViewHolder) {
                    // The values list must have at least as many entries as keys, or this index
                    // throws; a missing drawable is passed as null.
                    holder.bind(
                        holder.adapterPosition,
                        key,
                        values[position],
                        drawables.getOrNull(position),
                        click
                    )
                    if (keys.size == holder.getAdapterPosition() + 1) {
                        holder.itemView.setBackgroundResource(R.drawable.selector_audio_recording_no_divider)
                    }
                }
            }
        }
    }

    override fun getItemId(position: Int): Long = position.toLong()

}
