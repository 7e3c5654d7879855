/*
 * Shows user manuals in a RecyclerView and can mark one row as loading. setManuals replaces the
 * list and redraws every row. highlightManual toggles a shared loading flag, which only the row at
 * highlightPosition applies.
 */
package app.task.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.UserManualViewHolder
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.speech.write.R
import listener.UserManualClickListener

class UserManualAdapter(private val userManualClickListener: UserManualClickListener) : RecyclerView.Adapter<UserManualViewHolder>() {

    private var manuals = emptyList<UserManual>()
    private var highlighted = false
    private var highlightPosition = -1

    override fun onBindViewHolder(holder: UserManualViewHolder, position: Int) {
        holder.bind(manuals[position], userManualClickListener)
        if (position == highlightPosition) {
            if (highlighted) {
                holder.setLoading(true)
            } else {
                holder.setLoading(false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = UserManualViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_user_manual, parent, false)
    )

    /**
     * Each call flips highlighted, whether or not a manual is given. For example, a call with the
     * manual at index 2 marks row 2 as loading. A later call with null flips the flag back and
     * rebinds every row, so row 2, still at highlightPosition, clears its loading state.
     */
    fun highlightManual(manual: UserManual?) {
        highlighted = !highlighted
        if (manual == null) {
            notifyDataSetChanged()
        } else {
            highlightPosition = manuals.indexOf(manual)
            notifyItemChanged(highlightPosition)
        }
    }

    fun setManuals(newItems: List<UserManual>) {
        manuals = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount() = manuals.size

    override fun getItemId(position: Int) = position.toLong()

}
