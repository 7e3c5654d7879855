/*
 * Binds one task attachment row, showing its format badge, file name, an owner and date info line
 * and an include marker. While the upload status is uploading, the badge text is swapped for an
 * indeterminate spinner. The same click and long-click listeners are attached once in init to four
 * child views, and bind then stores the attachment id in the tag of each of those views. The
 * spinner is created on demand inside the format view and kept in progressBar, and the
 * upload-status branch of bind adds or removes it on each rebind of a recycled holder.
 */
package app.list.holder

import android.annotation.SuppressLint
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.speech.write.R
import io.tpro.views.custom.FileFormatView
import java.text.SimpleDateFormat

class AttachmentViewHolder(
    view: View,
    clickListener: View.OnClickListener,
    longClickListener: View.OnLongClickListener
) : RecyclerView.ViewHolder(view) {

    private val container: FrameLayout by lazy {
        view.findViewById<FrameLayout>(R.id.container)!!
    }

    private val fileFormatView: FileFormatView by lazy {
        view.findViewById<FileFormatView>(R.id.fileFormatView)!!
    }

    private val fileNameTextView: TextView by lazy {
        view.findViewById<TextView>(R.id.fileNameTextView)!!
    }

    private val infoTextView: TextView by lazy {
        view.findViewById<TextView>(R.id.infoTextView)!!
    }

    private val includeTextView: TextView by lazy {
        view.findViewById<TextView>(R.id.includeTextView)!!
    }

    /**
     * Null while no spinner is shown; the null check in showProgress keeps repeated binds from
     * stacking a second spinner inside the same format view.
     */
    private var progressBar: ProgressBar? = null

    private fun showProgress() {
        if (progressBar == null) {
            progressBar = ProgressBar(
                ContextThemeWrapper(
                    fileFormatView.context,
                    R.style.ProgressBar_White
                )
            )
            progressBar?.isIndeterminate = true
            progressBar?.visibility = View.VISIBLE
            // Fixed 100 by 100 pixel size, centred over the format badge.
            val pLayParams = FrameLayout.LayoutParams(100, 100)
            pLayParams.gravity = Gravity.CENTER
            fileFormatView.addView(progressBar, pLayParams)
        }
    }

    private fun hideProgress() {
        // A failure while removing the spinner is passed to the logger emitter, if one is set,
        // instead of escaping from bind.
        try {
            if (progressBar != null) {
                fileFormatView.removeView(progressBar)
                progressBar = null
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    init {
        container.setOnClickListener(clickListener)
        container.setOnLongClickListener(longClickListener)
        fileFormatView.setOnClickListener(clickListener)
        fileFormatView.setOnLongClickListener(longClickListener)
        fileNameTextView.setOnClickListener(clickListener)
        fileNameTextView.setOnLongClickListener(longClickListener)
        infoTextView.setOnClickListener(clickListener)
        infoTextView.setOnLongClickListener(longClickListener)
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        leftRightPadding: Int,
        taskAttachment: TaskAttachment,
        formatTextSize: Int,
        descriptionOwnerDate: String,
        descriptionDate: String,
        dateFormat: SimpleDateFormat,
        isEditStatus: Boolean
    ) {
        // Only the four views wired in init get the id tag; includeTextView has no listeners and
        // no tag.
        container.tag = taskAttachment.id
        fileFormatView.tag = taskAttachment.id
        fileNameTextView.tag = taskAttachment.id
        infoTextView.tag = taskAttachment.id
        // Only the top padding is set from leftRightPadding; left, right and bottom padding are
        // set to zero.
        container.setPadding(0, leftRightPadding, 0, 0)
        fileFormatView.setText(taskAttachment.format, formatTextSize)
        fileNameTextView.text = taskAttachment.originalFileName
        val dateCreated = taskAttachment.createdAt
        if (dateCreated != null) {
            val formattedDate = dateFormat.format(dateCreated)
            // An empty owner name is turned into null, so such an attachment falls back to the
            // date-only format.
            val by = taskAttachment.ownerName?.let { it.takeIf { it.isNotEmpty() } }
            if (by != null) {
                // descriptionOwnerDate takes the owner then the date; descriptionDate takes only
                // the date.
                infoTextView.text = String.format(descriptionOwnerDate, by, formattedDate)
            } else {
                infoTextView.text = String.format(descriptionDate, formattedDate)
            }
        } else {
            // Cleared explicitly because a recycled holder would otherwise keep the previous
            // attachment's info text.
            infoTextView.text = ""
        }
        includeTextView.visibility = if (taskAttachment.include) View.VISIBLE else View.GONE
        // In edit mode, the badge text and spinner stay as the last non-edit bind left them.
        if (isEditStatus) {
            return
        }
        // A status value matching none of the three branches leaves the badge text and spinner
        // unchanged.
        when (taskAttachment.uploadStatus) {
            TaskAttachmentUploadStatus.UPLOADING.value -> {
                fileFormatView.hideText()
                showProgress()
            }
            TaskAttachmentUploadStatus.UPLOADED.value -> {
                fileFormatView.showText()
                hideProgress()
            }
            TaskAttachmentUploadStatus.ERROR.value -> {
                fileFormatView.showText()
                hideProgress()
            }
        }
    }
}
