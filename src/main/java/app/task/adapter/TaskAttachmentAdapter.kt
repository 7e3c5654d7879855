/*
 * Shows a task's attachments as rows, with one footer row after them. Row data and click handling
 * both go through an AttachmentCollector. The init block fills a per-format color map once, and
 * each bind reads from it. Click listeners are shared by all rows: they read an Int from the
 * clicked view's tag and pass it back to the collector as the position.
 */
package app.task.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.AttachmentViewHolder
import app.list.holder.EmptyViewHolder
import com.garmevex.speech.write.R
import java.text.SimpleDateFormat
import java.util.Locale

@SuppressLint("DefaultLocale")
class TaskAttachmentAdapter(
    context: Context,
    private val collector: AttachmentCollector,
    private val readOnly: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A single formatter instance is shared by every bound row.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val clickListener = View.OnClickListener {
        onItemClick(it)
    }
    private val longClickListener = View.OnLongClickListener {
        onItemLongClick(it)
    }

    /**
     * Keys are lowercase format names. The empty key is always present, so the fallback lookup in
     * onBindViewHolder can use a non-null assertion.
     */
    private val colorByFormat = mutableMapOf<String, Int>()
    private val paddingRight = context.resources.getDimensionPixelOffset(R.dimen.padding_right_disclosure)
    private val ownerCreatedAtLabel = context.resources.getString(R.string.attachment_owner_created_at)
    private val createdAtLabel = context.resources.getString(R.string.attachment_created_at)

    init {
        // The empty format holds the fallback color for unknown formats
        val defaultColor = ContextCompat.getColor(context, R.color.unknownFormatBackgroundColor)
        listOf(
            "pdf",
            "png",
            "jpg",
            ""
        ).forEach { format ->
            colorByFormat[format] = when (format.lowercase(Locale.ROOT)) {
                "pdf" -> ContextCompat.getColor(context, R.color.pdfBackgroundColor)
                "png" -> ContextCompat.getColor(context, R.color.pngBackgroundColor)
                "jpg" -> ContextCompat.getColor(context, R.color.jpgBackgroundColor)
                else -> defaultColor
            }
        }
    }


    // One extra row for the footer
    override fun getItemCount(): Int = collector.getAttachmentCount() + 1

    override fun getItemViewType(position: Int): Int {
        // Every position before the last is an attachment; the last is the footer. For example,
        // with 3 attachments itemCount is 4, positions 0 to 2 are type 0, and position 3 is type
        // 1.
        return if (position < itemCount - 1) 0 else 1
    }

    @SuppressLint("SwitchIntDef")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows of type 1 have nothing to bind. If the collector returns null for a
        // position, the holder is not rebound.
        when (holder.itemViewType) {
            // Only the first row gets the extra padding. Lookup by format is exact and
            // case-sensitive, so "PDF" or an unlisted format gets the empty-key fallback color.
            0 -> (holder as? AttachmentViewHolder)?.let {
                collector.getTaskAttachment(position)?.let { attachment ->
                    it.bind(
                        leftRightPadding = if (position == 0) paddingRight else 0,
                        taskAttachment = attachment,
                        formatTextSize = colorByFormat[attachment.format] ?: colorByFormat[""]!!,
                        descriptionOwnerDate = ownerCreatedAtLabel,
                        descriptionDate = createdAtLabel,
                        dateFormat = dateFormat,
                        isEditStatus = readOnly
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> AttachmentViewHolder(
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_attachment, parent, false),
                clickListener = clickListener,
                longClickListener = longClickListener
            )
            1 -> {
                // The footer is inflated but never bound.
                val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_attachment_footer, parent, false)
                EmptyViewHolder(v)
            }
            else -> error("Invalid viewType")
        }
    }

    /**
     * Views whose tag is null or not an Int are ignored.
     */
    private fun onItemClick(v: View) =
        v.tag.takeIf { it != null && it is Int }?.let {
            collector.onAttachmentClick(it as Int)
        }


    /**
     * Returns true, which consumes the long press, only when the tag held an Int and the collector
     * was notified; otherwise returns false.
     */
    private fun onItemLongClick(v: View): Boolean =
        v.tag.takeIf { it != null && it is Int }?.let {
            collector.onAttachmentLongClick(it as Int)
            true
        } ?: false
}
