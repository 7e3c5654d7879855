/*
 * Feeds a dropdown of subjects whose visible rows are whatever the filter last published. The
 * first filtering pass loads the full list from the data source, titled according to the display
 * mode. Each pass then keeps the items matching the typed text. publishResults copies them into
 * the shown list and notifies the view. Rows are inflated once and reused through a holder stored
 * in each view's tag.
 */
package subject.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.garmevex.speech.write.R
import java.util.Locale

/**
 * Dropdown adapter for the subject picker, with letter filtering and disambiguation.
 * @param subjectType Dropdown mode (display Full name or VID)
 * @param dataSource Subjects for the dropdown
 */
class SubjectAdapter(
    context: Context,
    resource: Int,
    subjectType: DisplayMode,
    dataSource: SubjectDataSource
) : ArrayAdapter<SubjectItem>(context, resource) {

    /**
     * Every titled subject, filled by the first filtering pass; getCount stays zero until a filter
     * has run.
     */
    private val allItems = mutableListOf<SubjectItem>()
    /**
     * Rows currently shown; only publishResults rewrites it.
     */
    private val filteredItems = mutableListOf<SubjectItem>()
    private var inflater: LayoutInflater? = null

    override fun getCount(): Int = filteredItems.size
    override fun getItem(position: Int): SubjectItem? = filteredItems.getOrNull(position)
    override fun getItemId(position: Int): Long = position.toLong()
    override fun hasStableIds(): Boolean = true

    override fun getFilter(): Filter = filter

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // A row is inflated only when no recycled view is passed in; otherwise its holder is read
        // back from the tag.
        val holder: ViewHolder? = if (view == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.context)
            }
            view = inflater?.inflate(R.layout.adapter_remember_subject, parent, false)
            ViewHolder(view).apply {
                view?.tag = this
            }
        } else {
            view.tag as? ViewHolder
        }
        holder?.bind(getItem(position))
        return view!!
    }

    /**
     * Holds view references for reuse in recycled dropdown rows.
     * Binds titles to allow list cell recycling and improve scrolling performance.
     */
    class ViewHolder(view: View?) {
        private val titleView: TextView? = view?.findViewById(R.id.title)

        init {
            view?.tag = this
        }

        /**
         * Binds the subject title to the recycled dropdown row.
         *
         * @param item the subject whose title is displayed
         */
        fun bind(item: SubjectItem?) {
            titleView?.text = item?.title
        }
    }

    /**
     * Case-insensitive substring filter over the subject titles.
     */
    private val filter: Filter = object : Filter() {
        override fun convertResultToString(resultValue: Any): CharSequence {
            return (resultValue as? SubjectItem)?.title ?: ""
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Loading is retried on every pass while this list is empty, so a source yielding no
            // titled subjects is queried each time.
            if (allItems.isEmpty()) {
                allItems.clear()
                allItems.addAll(SubjectTitles.formatTitles(dataSource.getSubjects(), subjectType))
            }
            // Matching is a lowercase substring test in the root locale, e.g. query "AN" matches
            // "Plan".
            val query = constraint?.toString()?.lowercase(Locale.ROOT)
            // A null or empty query returns the full list itself, not a copy.
            if (query.isNullOrEmpty()) {
                val results = FilterResults()
                results.values = allItems
                results.count = allItems.size
                return results
            }
            val filtered = mutableListOf<SubjectItem>()
            for (item in allItems) {
                val title = item.title.lowercase(Locale.ROOT)
                if (title.contains(query)) {
                    filtered.add(item)
                }
            }
            return FilterResults().apply {
                values = filtered
                count = filtered.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            filteredItems.clear()
            // An empty constraint shows every item directly; a null one falls through and uses the
            // results' values.
            if (constraint?.isEmpty() == true) {
                filteredItems.addAll(allItems)
                notifyDataSetChanged()
                return
            }
            // A zero count yields an empty list, and entries that are not SubjectItem are dropped.
            val values = if (results.count > 0) {
                (results.values as? List<*>)?.filterIsInstance<SubjectItem>()
            } else {
                null
            }
            filteredItems.addAll(values.orEmpty())
            notifyDataSetChanged()
        }
    }
}
