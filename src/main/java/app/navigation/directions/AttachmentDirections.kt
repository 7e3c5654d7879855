/*
 * Builds the navigation directions for leaving the task attachments screen. The companion returns
 * either an argument-free action to the camera photo destination or a private data class that
 * carries one attachment to the image viewer. Callers only ever hold the NavDirections interface,
 * and the attachment is packed into a Bundle only when the navigation component asks for the
 * arguments.
 */
package app.navigation.directions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.speech.write.R
import java.io.Serializable

class AttachmentDirections private constructor() {
    private data class ImageViewerAction(
            val attachment: TaskAttachment,
    ) : NavDirections {

        override fun getActionId(): Int {
            return R.id.action_task_attachments_to_image_viewer
        }

        override fun getArguments(): Bundle {
            val result = Bundle()
            // the check uses the runtime class of the attachment
            if(Parcelable::class.java.isAssignableFrom(this.attachment.javaClass)) {
                // Parcelable is tested before Serializable, so an attachment implementing both is
                // stored as a Parcelable under the key "TaskAttachment".
                result.putParcelable("TaskAttachment", this.attachment as Parcelable)
            } else if(Serializable::class.java.isAssignableFrom(this.attachment.javaClass)) {
                result.putSerializable("TaskAttachment", this.attachment as Serializable)
            } else {
                throw UnsupportedOperationException(this.attachment.javaClass.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun toString(): String = "ActionTaskAttachmentsToImageViewer(TaskAttachment=$attachment)"
    }

    companion object Companion {
        public fun cameraPhotoAction(): NavDirections = ActionOnlyNavDirections(R.id.action_task_attachments_to_camera_photo)
        public fun imageViewerAction(attachment: TaskAttachment): NavDirections = ImageViewerAction(attachment)
    }
}
