/*
 * Binds a toggle setting row in which the whole row acts as the switch.
 */
package app.list.holder

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.speech.write.R
import app.settings.item.ToggleSettingItem

class SwitchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val titleTextView: TextView by lazy {
        itemView.findViewById(R.id.setting_title)!!
    }

    private val switchButton: Switch by lazy {
        itemView.findViewById(R.id.switch_button)!!
    }

    fun bind(
        position: Int,
        item: ToggleSettingItem?,
        onSwitchButtonClick: View.OnClickListener,
    ) {
        itemView.setTag(position)
        switchButton.tag = position
        // A tap on the row calls performClick on the switch, which flips it and runs the supplied
        // listener, so both paths reach the same handler. The switch carries the position tag
        // because it is the view that the listener receives.
        itemView.setOnClickListener { switchButton.performClick() }
        switchButton.setOnClickListener(onSwitchButtonClick)
        if (item != null) {
            val title: String = item.title
            val isEnabled: Boolean = item.enabled
            titleTextView.text = title
            switchButton.isChecked = isEnabled
        }
    }
}
