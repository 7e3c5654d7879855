/*
 * Renders a settings screen from a list of SettingsRow items, choosing a holder and layout from
 * each row's viewType and binding it with the matching item class. Neither addItem nor clear sends
 * a notification, so callers follow them with refreshAll or another notify. The switch state for
 * the logout row is pushed out through setSwitchState. The same item list is also handed to the
 * sticky-header library as its data.
 */
package app.task.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.DescriptionViewHolder
import app.list.holder.LogoutViewHolder
import app.list.holder.SelectorViewHolder
import app.list.holder.SwitchViewHolder
import app.list.holder.TextViewHolder
import app.settings.item.LogoutSettingItem
import app.settings.item.SectionHeaderSettingItem
import app.settings.item.SelectorSettingItem
import app.settings.item.SettingsRow
import app.settings.item.ToggleSettingItem
import app.settings.item.TwoLineSettingItem
import com.garmevex.speech.write.R
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

/**
 * View type codes 1, 2, 4, 8 and 16 must match SettingsRow.viewType; onCreateViewHolder throws
 * for any other code.
 */
class SettingsAdapter(private val onClickListener: View.OnClickListener, private val onSwitchClickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {
    /**
     * Read only when a type 16 row binds, where it is passed to LogoutViewHolder.
     */
    private var switchState = false
    private var items = mutableListOf<SettingsRow>()

    /**
     * Returns the live items list itself, so the sticky-header code sees every later addItem and
     * clear.
     */
    override fun getAdapterData() = items

    fun addItem(settingItem: SettingsRow) {
        items.add(settingItem)
    }

    /**
     * Sends one change notification for each current row; five items give notifyItemChanged(0)
     * through notifyItemChanged(4), and an empty list gives none.
     */
    fun refreshAll() {
        for (i in 0.until(items.size)) {
            notifyItemChanged(i)
        }
    }

    fun clear() {
        items.clear()
    }

    /**
     * Refreshes only the last row, so the new state appears only if the LogoutSettingItem is the
     * last item added.
     */
    fun setSwitchState(d: Boolean) {
        switchState = d
        notifyItemChanged(itemCount - 1)
    }

    override fun getItemCount() = items.size

    private fun inflateItemView(parent: ViewGroup, @LayoutRes layout: Int): View {
        return LayoutInflater.from(parent.context).inflate(layout, parent, false)
    }

    override fun getItemViewType(position: Int) = items[position].viewType()

    /**
     * Dispatches on the holder's view type. The item is cast softly, so a row whose class does not
     * match its viewType is left unbound, while the holder cast is hard. Toggle rows (type 4) get
     * onSwitchClickListener, and every other type gets onClickListener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items[position].also { item ->
            when (holder.itemViewType) {
                1 -> {
                    (item as? SectionHeaderSettingItem)?.also {
                        (holder as TextViewHolder).bind(position, it, onClickListener)
                    }
                }

                2 -> {
                    (item as? SelectorSettingItem)?.also {
                        (holder as SelectorViewHolder).bind(position, it, onClickListener)
                    }
                }

                8 -> {
                    (item as? TwoLineSettingItem)?.also {
                        (holder as DescriptionViewHolder).bind(position, it, onClickListener)
                    }
                }

                4 -> {
                    (item as? ToggleSettingItem)?.also {
                        (holder as SwitchViewHolder).bind(position, it, onSwitchClickListener)
                    }
                }

                16 -> {
                    (item as? LogoutSettingItem)?.also {
                        (holder as LogoutViewHolder).bind(position, it.title, switchState, onClickListener)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        1 -> TextViewHolder(inflateItemView(parent, R.layout.adapter_settings_header))
        2 -> SelectorViewHolder(inflateItemView(parent, R.layout.adapter_settings_selector))
        8 -> DescriptionViewHolder(inflateItemView(parent, R.layout.adapter_settings_two_lines))
        4 -> SwitchViewHolder(inflateItemView(parent, R.layout.adapter_settings_toggle))
        16 -> LogoutViewHolder(inflateItemView(parent, R.layout.adapter_settings_logout))
        else -> throw IllegalArgumentException("Invalid View Type")
    }

    override fun getItemId(position: Int) = position.toLong()
}
