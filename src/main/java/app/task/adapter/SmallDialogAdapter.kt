/*
 * Lists fixed string options in a small dialog. At construction, each value is turned once into an
 * Item that carries a style code chosen by its index and a selected flag. Each row fades in on its
 * first bind, with a delay that grows with its position.
 */
package app.task.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.ItemViewHolder
import com.garmevex.dictate.rules.domain.model.Item
import com.garmevex.speech.write.R

class SmallDialogAdapter(
    val values: List<String>,
    private var selectedIndex: Int,
    private val unselectedColor: Int,
    private val selectedColor: Int,
    private var leftIcon: Drawable?,
    private var rightIcon: Drawable?,
    private val leftPadding: Int,
    private val rightPadding: Int,
    private val topPadding: Int,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<ItemViewHolder>() {
    /**
     * Holds one flag per value, so each position animates only on its first bind; a row that is
     * bound again after scrolling does not fade in a second time.
     */
    private var animatedFlags = values.asSequence().map { false }.toMutableList()
    private val items = values.mapIndexed { index, value ->
        val styleType = when (index) {
            0 -> 1
            4 -> 2
            5 -> 3
            else -> 0
        }

        val validSelectedIndex = if (selectedIndex > values.size - 1 && selectedIndex < 0) 0 else selectedIndex

        Item(value, styleType, index == validSelectedIndex)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        items.getOrNull(position)?.let {
            holder.bindStyled(
                position,
                it,
                clickListener,
                unselectedColor,
                selectedColor,
                leftIcon,
                rightIcon,
                leftPadding,
                rightPadding,
                topPadding
            )
        }

        // Starts from alpha 0 and fades to 1 over 300 ms after a delay of position × 50 ms; for
        // example, row 3 begins at 150 ms and is fully visible at 450 ms.
        if (!animatedFlags[position]) {
            animatedFlags[position] = true
            holder.itemView.apply {
                alpha = 0f
                ViewCompat.animate(this)
                    .alpha(1f)
                    .setStartDelay(position * 50L)
                    .setDuration(300)
                    .start()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_small_dialog, parent, false)
        )
    }

    override fun getItemCount() = items.size
}
