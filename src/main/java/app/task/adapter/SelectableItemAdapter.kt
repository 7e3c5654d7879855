/*
 * Shows a fixed list of labels as selectable rows, each turned once into an Item whose selected
 * flag marks the chosen row. The first time a position is bound, its row fades in after a delay
 * that grows with the position. select changes the chosen row 350 ms later through a Handler on
 * the calling thread: it flips every Item's flag and refreshes all rows. One shared click listener
 * is handed to every row.
 */
package app.task.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.ItemViewHolder
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.Item
import com.garmevex.speech.write.R

class SelectableItemAdapter(
    private val items: List<String>,
    private var selectedIndex: Int,
    private val itemPaddingLeft: Int,
    private val itemPaddingRight: Int,
    private val clickListener: View.OnClickListener,
) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Built once from items; a label's Item starts selected when its position equals
     * selectedIndex, and select later changes these same objects instead of rebuilding the list.
     */
    private val rowItems = items.mapIndexed { position, label ->
        Item(label, 0, position == if (selectedIndex > items.size - 1 && selectedIndex < 0) 0 else selectedIndex)
    }
    private val boundFlags = MutableList(items.size) { false }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_small_dialog, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        rowItems.getOrNull(position)?.let {
            holder.bindStyled(position, it, clickListener, itemPaddingLeft, itemPaddingRight)
        }
        // Each position fades in only on its first bind; for example, position 4 waits 60 ms, then
        // goes from transparent to opaque over 150 ms, and later rebinds of that position skip the
        // animation.
        if (!boundFlags[position]) {
            boundFlags[position] = true
            holder.itemView.alpha = 0f
            ViewCompat.animate(holder.itemView).alpha(1f).setDuration(150L).setStartDelay(position * 15L).start()
        }
    }

    fun select(position: Int) {
        try {
            // Handler() binds to the calling thread's Looper and throws when there is none, which
            // the catch reports through LoggerDelegate.emitter if one is set; errors inside the
            // delayed block are not caught here, and a position outside the list leaves every row
            // unselected.
            Handler().postDelayed({
                selectedIndex = position
                rowItems.onEachIndexed { itemPosition, item ->
                    item.selected = itemPosition == position
                }
                notifyDataSetChanged()
                notifyItemRangeChanged(0, rowItems.size)
                notifyItemChanged(selectedIndex)
            }, 350)
        } catch (e: Exception) {
            try {
                LoggerDelegate.emitter?.invoke(e)
            } catch (loggingError: Exception) {
                LoggerDelegate.emitter?.invoke(loggingError)
            }
        }
    }
    override fun getItemCount(): Int = rowItems.size
}
