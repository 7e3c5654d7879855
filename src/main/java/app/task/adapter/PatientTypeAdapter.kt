/*
 * Supplies PatientType rows to an ArrayAdapter-based list from its own patientTypes list. Recycled
 * row views are reused through a holder kept in each view's tag, and each row shows its type's
 * formatted text.
 */
package app.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.list.holder.PatientTypeViewHolder
import com.garmevex.dictate.rules.domain.model.PatientType
import com.garmevex.speech.write.R

class PatientTypeAdapter(context: Context, layout: Int, private val patientTypes: List<PatientType>) : ArrayAdapter<PatientType>(context, layout) {

    /**
     * The superclass is given no items, so both lookups go to patientTypes, and a position outside
     * that list throws.
     */
    override fun getItem(position: Int) = patientTypes[position]
    override fun getCount() = patientTypes.size

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var itemView = view
        val holder: PatientTypeViewHolder?
        if (itemView == null) {
            val inflatedView = LayoutInflater.from(parent.context)
                .inflate(R.layout.option_dialog_schedule_subject_filter, parent, false)
            holder = PatientTypeViewHolder(inflatedView)
            inflatedView?.tag = holder
            itemView = inflatedView
        } else {
            // A recycled view whose tag is not a PatientTypeViewHolder is returned without being
            // bound.
            holder = itemView.tag as? PatientTypeViewHolder
        }

        getItem(position).also { item ->
            holder?.bind(item.formatted)
        }
        return itemView!!
    }
}
