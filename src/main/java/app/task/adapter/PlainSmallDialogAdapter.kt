/*
 * Shows a fixed list of strings as dialog rows, each fading in the first time it is bound. The
 * strings are wrapped once, at construction, into Item objects that carry a style chosen by index.
 * Binding hands each Item, the click listener and the two style values to
 * ItemViewHolder.bindPlain.
 */
package app.task.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat
import app.list.holder.ItemViewHolder
import com.garmevex.dictate.rules.domain.model.Item
import com.garmevex.speech.write.R

class PlainSmallDialogAdapter(private val values: MutableList<String>, private val primaryStyle: Int, private val secondaryStyle: Int, private val clickListener: View.OnClickListener) : RecyclerView.Adapter<ItemViewHolder?>()
{
    private val items: MutableList<Item>
    /**
     * Sized from values at construction, so it matches items one to one.
     */
    private val animatedFlags: MutableList<Boolean> = values.map { false }.toMutableList()

    init
    {
        // Built once here, so later edits to values do not change the rows shown.
        items = values.mapIndexed { index, item ->
            val style = when (index)
            {
                0 -> 1
                4 -> 2
                5 -> 3
                else -> 0
            }
            return@mapIndexed Item(item, style, false)
        }.toMutableList()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int)
    {
        var item = items?.getOrNull(position)
        if (item != null) holder.bindPlain(position, item, clickListener, primaryStyle, secondaryStyle)

        // Fade each row in once, staggered by its position
        if (!animatedFlags[position])
        {
            animatedFlags[position] = true

            val vi = holder.itemView
            vi.alpha = 0.0F
            // The start delay grows by 50 ms per row: row 3 waits 150 ms and is fully visible at
            // 450 ms.
            ViewCompat.animate(vi).alpha(1.0F).setStartDelay(position.toLong() * 50).setDuration(300).start()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder
    {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_small_dialog, parent, false))
    }

    override fun getItemCount(): Int
    {
        return items.size
    }
}
