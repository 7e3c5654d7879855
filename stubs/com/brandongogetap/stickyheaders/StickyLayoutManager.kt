// Stand-in for com.brandongogetap:stickyheaders' StickyLayoutManager, which no registry here serves:
// a vertical LinearLayoutManager that keeps the header of the section at the top of the list drawn
// over the top edge, pushed up by the next header as it arrives. The headers are the items of
// handler.getAdapterData() that are StickyHeader; the adapter makes and binds their views.
package com.brandongogetap.stickyheaders

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

/**
 * The header of the top section is only painted onto the list's canvas by an item decoration, so
 * it takes no touches and fires no click listeners; the library instead adds the bound header view
 * itself to the RecyclerView's parent, where it stays a live view.
 */
open class StickyLayoutManager(context: Context, private val handler: StickyHeaderHandler) :
    LinearLayoutManager(context) {

    private val decoration = HeaderDecoration()

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addItemDecoration(decoration)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        view.removeItemDecoration(decoration)
        super.onDetachedFromWindow(view, recycler)
    }

    private inner class HeaderDecoration : RecyclerView.ItemDecoration() {
        private var holder: RecyclerView.ViewHolder? = null
        private var boundPosition = RecyclerView.NO_POSITION
        private var boundItem: Any? = null

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val data = handler.getAdapterData()
            val adapter = parent.adapter ?: return
            val first = parent.getChildAt(0) ?: return
            val firstPosition = parent.getChildAdapterPosition(first)
            if (firstPosition == RecyclerView.NO_POSITION || firstPosition >= data.size) return
            val headerPosition = (firstPosition downTo 0).firstOrNull { data[it] is StickyHeader } ?: return
            if (headerPosition == firstPosition && first.top >= parent.paddingTop) return

            val header = headerView(parent, adapter, headerPosition, data[headerPosition]) ?: return
            var offset = 0
            for (i in 1 until parent.childCount) {
                val child = parent.getChildAt(i)
                val p = parent.getChildAdapterPosition(child)
                if (p > headerPosition && p < data.size && data[p] is StickyHeader) {
                    val top = child.top - parent.paddingTop
                    if (top < header.height) offset = top - header.height
                    break
                }
            }
            c.save()
            c.translate(parent.paddingLeft.toFloat(), (parent.paddingTop + offset).toFloat())
            header.draw(c)
            c.restore()
        }

        @Suppress("UNCHECKED_CAST")
        private fun headerView(
            parent: RecyclerView,
            adapter: RecyclerView.Adapter<*>,
            position: Int,
            item: Any?,
        ): View? {
            val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val type = a.getItemViewType(position)
            var h = holder
            if (h == null || h.itemViewType != type) {
                h = a.createViewHolder(parent, type)
                holder = h
                boundPosition = RecyclerView.NO_POSITION
            }
            if (boundPosition != position || boundItem !== item) {
                a.bindViewHolder(h, position)
                boundPosition = position
                boundItem = item
            }
            val view = h.itemView
            val width = parent.width - parent.paddingLeft - parent.paddingRight
            if (width <= 0) return null
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            return view
        }
    }
}
