/*
 * Binds the logout row, showing its title and a progress bar while loading is requested.
 */
package app.list.holder

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.speech.write.R

class LogoutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val logoutFrame: FrameLayout by lazy {
        itemView.findViewById(R.id.logout_frame)!!
    }

    private val textView: TextView by lazy {
        itemView.findViewById(R.id.setting_title)!!
    }

    private val progressBar: ProgressBar by lazy {
        itemView.findViewById(R.id.progress_bar)!!
    }

    fun bind(position: Int, title: String, showLoading: Boolean, onClickListener: View.OnClickListener) {
        // The listener and the position tag go on the inner frame, not on itemView, so the
        // listener must read the tag from the frame it receives.
        logoutFrame.setOnClickListener(onClickListener)
        logoutFrame.setTag(position)
        textView.text = title
        progressBar.visibility = if (showLoading) View.VISIBLE else View.GONE
    }
}
