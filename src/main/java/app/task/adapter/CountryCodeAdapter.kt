/*
 * Shows a searchable list of country codes in a RecyclerView. The full list is loaded once from
 * country_code.json. The filter method narrows it to a second list, and binding, the item count
 * and click lookup all read that second list. The entry for a tapped row is passed to the
 * CountryCodeListener.
 */
package app.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.CountryViewHolder
import com.garmevex.dictate.rules.domain.mappable.getCountryCodesFromFile
import com.garmevex.dictate.rules.domain.model.CountryCode
import com.garmevex.speech.write.R
import java.util.Locale

class CountryCodeAdapter(val context: Context, val delegate: CountryCodeListener) : RecyclerView.Adapter<CountryViewHolder>() {
    private var allCodes = getCountryCodesFromFile(context, "country_code.json")
    private var filteredCodes = allCodes

    private val itemClickListener = View.OnClickListener { onItemClicked(it) }

    /**
     * Reads the tapped view's tag as an Int index into filteredCodes. The delegate is not called
     * if the tag is missing or not an Int, or if the index lies past the end of a list that has
     * since shrunk.
     */
    private fun onItemClicked(v: View) {
        (v.tag as? Int)?.also { tag ->
            filteredCodes.getOrNull(tag)?.let {
                delegate.onCountrySelected(it)
            }
        }
    }

    /**
     * Matches by case-insensitive substring against both the name and the dial code, so "uni"
     * keeps "United Kingdom" and "+4" keeps a dial code "+44". It only replaces filteredCodes and
     * sends no change notification, so the visible rows change only when the adapter is next
     * notified.
     */
    fun filter(text: String) {
        val queryLower = text.lowercase(Locale.ROOT)
        if (text.isEmpty()) {
            filteredCodes = allCodes
        } else {
            val codes = mutableListOf<CountryCode>()
            allCodes.forEach {
                val nameLower = it.name.lowercase(Locale.ROOT)
                val dialCodeLower = it.dialCode.lowercase(Locale.ROOT)
                if (nameLower.contains(queryLower) || dialCodeLower.contains(queryLower)) {
                    codes.add(it)
                }
            }
            filteredCodes = codes
        }
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        filteredCodes.getOrNull(position)?.also {
            holder.bind(context, itemClickListener, position, it)
        }
    }

    override fun getItemCount() = filteredCodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_country_code, parent, false)
        )
    }

    override fun getItemId(position: Int) = position.toLong()
}
