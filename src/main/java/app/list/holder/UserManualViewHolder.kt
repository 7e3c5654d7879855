/*
 * Binds a user manual row that shows the manual's name and its formatted update time, and passes
 * taps to the listener along with the bound manual. The loading spinner is driven only through
 * setLoading, so bind leaves its visibility unchanged.
 */
package app.list.holder

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.speech.write.R
import listener.UserManualClickListener
import java.text.SimpleDateFormat
import java.util.Locale

class UserManualViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The month names follow the device locale at the time the holder is created. HH is a 24-hour
     * clock, so no AM/PM marker is needed.
     */
    private val dateFormat = SimpleDateFormat("dd-MMM-yyyy | HH:mm", Locale.getDefault())

    private val titleTextView: TextView by lazy {
        itemView.findViewById(R.id.textViewUserManualTitle)!!
    }

    private val updateAtTextView: TextView by lazy {
        itemView.findViewById(R.id.textViewUserManualUpdateAt)!!
    }

    private val progressBarLoading: ProgressBar by lazy {
        itemView.findViewById(R.id.progressBarLoading)!!
    }

    fun bind(userManual: UserManual, userManualClickListener: UserManualClickListener) {
        // The lambda captures the manual from this bind, so rebinding a recycled holder replaces
        // the listener with one for the new manual.
        itemView.setOnClickListener { userManualClickListener.onUserManualClick(userManual) }
        titleTextView.text = userManual.name
        // The pattern gives day, month and year, a bar, then the time, and the result is passed as
        // the argument of the user_manual_updated_at string.
        updateAtTextView.text = itemView.resources.getString(R.string.user_manual_updated_at,
            dateFormat.format(userManual.updateAt))
    }

    fun setLoading(loading: Boolean) {
        progressBarLoading.visibility = if (loading) View.VISIBLE else View.GONE
    }

    companion object
}
