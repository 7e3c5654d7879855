/*
 * Shows a patient type name as plain text; a null name clears the view. The view is made
 * non-clickable, and no listener or tag is set.
 */
package app.list.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.speech.write.R

class PatientTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val patientTypeView: TextView by lazy {
        itemView.findViewById(R.id.filterTitle)!!
    }

    fun bind(patientType: String?) {
        patientTypeView.text = patientType
        patientTypeView.isClickable = false
    }
}
