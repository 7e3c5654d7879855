/*
 * Shows one rich-text editor row for each string in possibleOrder, plus one footer row. Content
 * rows are bound with the shared task detail, the non-editable field name and the editor
 * callbacks. Holders release their editor whenever they leave the window.
 */
package app.task.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.wasabeef.richeditor.RichEditor
import app.list.holder.NoteViewHolder
import app.ui.editor.RichEditorCallback
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.speech.write.R

class TaskEditorAdapter(
    private val nonEditableField:String,
    private val possibleOrder: List<String>,
    private val taskDetail: TaskDetail,
    private val textChangeListener: RichEditor.OnTextChangeListener,
    private val customRichEditorCallback: RichEditorCallback,
) : RecyclerView.Adapter<NoteViewHolder>() {

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        // The footer position lies past the end of possibleOrder and is not bound.
        if (possibleOrder.size -1 < position) {
            return
        }

        val note = possibleOrder[position]

        holder.bind(position, note, taskDetail, nonEditableField, textChangeListener, customRichEditorCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val item = when (viewType) {
            ViewType.CONTENT.value -> R.layout.adapter_task_editor
            else -> R.layout.adapter_task_editor_footer
        }
        val v = LayoutInflater.from(parent.context).inflate(item, parent, false)
        return NoteViewHolder(v)
    }

    override fun onViewDetachedFromWindow(holder: NoteViewHolder) {
        // Releases the holder's editor before the base class handles the detach.
        holder.releaseEditor()
        super.onViewDetachedFromWindow(holder)
    }

    // One extra row for the footer
    override fun getItemCount(): Int {
        return possibleOrder.size+1
    }

    override fun getItemViewType(position: Int): Int {
        // With 2 entries, positions 0 and 1 are content and position 2 is the footer.
        return if (possibleOrder.size -1 < position ) {
             ViewType.FOOTER.value
        } else
        {
             ViewType.CONTENT.value
        }
    }

    override fun getItemId(pos: Int): Long {
        // Each id is the row's position.
        return pos.toLong()
    }
}
