/*
 * Binds list items whose item view is itself a TextView, and tags each row with its position for
 * the shared click listener. bindPlain gives every item one background and one color. bindStyled
 * picks the background from the selection state, then styles the row by the item's type. If the
 * item view is not a TextView, only the listener and the tag are set.
 */
package app.list.holder

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.rules.domain.model.Item
import androidx.core.view.ViewCompat

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bindPlain(position: Int, item: Item, clickListener: View.OnClickListener,
                  backgroundRes: Int, textColor: Int) {
        itemView.setOnClickListener(clickListener)
        itemView.tag = position
        val textView = itemView as? TextView
        textView?.apply {
            text = item.title
            setBackgroundResource(backgroundRes)
            setTextColor(textColor)
        }
    }

    /**
     * Color as zero to neutralize the effect
     */
    fun bindStyled(position: Int, item: Item, clickListener: View.OnClickListener, normalBackgroundRes: Int,
                   selectedBackgroundRes: Int, typeOneDrawable: Drawable? = null,
                   typeTwoDrawable: Drawable? = null, typeOneColor: Int = 0,
                   typeZeroColor: Int = 0, typeTwoColor: Int = 0) {
        itemView.setOnClickListener(clickListener)
        itemView.tag = position
        val textView = itemView as? TextView
        textView?.apply {
            text = item.title
            // The selection background is set first, so a type-one or type-two drawable set below
            // replaces it.
            setBackgroundResource(if (item.selected) selectedBackgroundRes else normalBackgroundRes)
            when (item.type) {
                // Each branch sets the typeface explicitly because holders are recycled; without
                // this, a row that last showed a type-three item would stay bold. Types outside 0
                // to 3 change neither the typeface nor the color.
                0 -> {
                    setTypeface(null, Typeface.NORMAL)
                    if (typeZeroColor != 0) {
                        setTextColor(typeZeroColor)
                    }
                }
                1 -> {
                    setTypeface(null, Typeface.NORMAL)
                    // Show drawable of type-one only for first item
                    if (position == 0) {
                        // Apply color change to the type-one
                        if (typeOneColor != 0) {
                            setTextColor(typeOneColor)
                        }
                        if (typeOneDrawable != null) {
                            // A type-one item at position 0 with a drawable gets that drawable as
                            // its background; the same item at position 3 keeps the selection
                            // background.
                            ViewCompat.setBackground(this, typeOneDrawable)
                        }
                    }
                }
                2 -> {
                    setTypeface(null, Typeface.NORMAL)
                    if (typeTwoColor != 0) {
                        setTextColor(typeTwoColor)
                    }
                    if (typeTwoDrawable != null) {
                        ViewCompat.setBackground(this, typeTwoDrawable)
                    }
                }
                3 -> {
                    setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }
}
