/*
 * Binds one named field of a task detail into a rich-text editor row. The header shows the key in
 * upper case, wrapped in the non-editable format for static fields, and the editor loads the
 * field's HTML. The holder registers itself as the editor's initial-load listener. Once the editor
 * reports a measured load, the row height is recorded and applied as the minimum height on later
 * binds.
 */
package app.list.holder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.wasabeef.richeditor.RichEditor
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.speech.write.R
import app.ui.editor.RichEditorCallback
import io.tpro.views.custom.CustomRichEditor
import java.util.Locale

class NoteViewHolder(view: View) : RecyclerView.ViewHolder(view), RichEditor.AfterInitialLoadListener {

    private val headerTextView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.headerTextView)!!
    }

    private val contentRichEditor: CustomRichEditor by lazy {
        itemView.findViewById<CustomRichEditor>(R.id.contentRichEditor)!!
    }

    private var measuredHeight = 0

    // Keeps the row height once the editor has loaded, so later binds start at that height.
    override fun onAfterInitialLoad(measured: Boolean) {
        if (measured) {
            itemView.height.takeIf { it > 0 }?.let { measuredHeight = it }
        }
    }

    fun bind(
        position: Int,
        key: String,
        taskDetail: TaskDetail,
        headerNonEditable: String,
        textChangeListener: RichEditor.OnTextChangeListener,
        customRichEditorCallback: RichEditorCallback
    ) {
        // Applied before the early return below, so even a row whose field has no value keeps the
        // recorded height.
        if (measuredHeight > 0) {
            itemView.minimumHeight = measuredHeight
        }
        // An absent or null value returns here, before the header or editor is touched; a value of
        // a non-String type makes the cast throw.
        val value = (taskDetail.fields[key] as String?) ?: return
        val isStatic = taskDetail.staticFields.contains(key)
        headerTextView.text = if (isStatic) {
            String.format(headerNonEditable, key.uppercase(Locale.getDefault()))
        } else {
            key.uppercase(Locale.getDefault())
        }
        // The tag carries the bound position for whichever listener later receives events from
        // this editor.
        contentRichEditor.tag = position
        contentRichEditor.customRichEditorCallback = customRichEditorCallback
        contentRichEditor.setOnInitialLoadListener(this)
        contentRichEditor.setOnTextChangeListener(textChangeListener)
        contentRichEditor.setEditorBackgroundColor(Color.TRANSPARENT)
        contentRichEditor.setHtml(value)
        // Static fields are read-only and drawn at half opacity; all other fields are editable at
        // full opacity.
        contentRichEditor.setInputEnabled(!isStatic)
        contentRichEditor.alpha = if (isStatic) 0.50F else 1F
    }

    fun releaseEditor() {
        try {
            contentRichEditor.stopLoading()
        } catch (e: Exception) {
            // ignored
        }
    }
}
