/*
 * Row holder for a view that needs no binding after construction.
 */
package app.list.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
