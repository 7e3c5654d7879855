/*
 * Starts a non-blocking download of tpro.pem from a Firebase Storage bucket into the given
 * directory, and checks whether that file already exists. downloadPem returns once the task is
 * started. The completed or error callback runs later from the task listeners, which use the main
 * thread by default.
 */
package app.pem

import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import java.io.File

object PemFileHelper {
    fun downloadPem(directory: String, completed: () -> Unit, error: () -> Unit) {
        try {
            val bucket = FirebaseStorage.getInstance("gs://storage-bucket.example").apply {
                maxDownloadRetryTimeMillis = 60000
                maxOperationRetryTimeMillis = 5000
            }
            val storageReference = bucket.reference.child("tpro.pem")
            val localFile = File(directory, "tpro.pem")
            storageReference.getFile(localFile)
                .addOnSuccessListener { onDownloadSuccess(completed, it) }
                .addOnFailureListener { onDownloadFailure(error, it) }
        } catch (error: Exception) {
            LoggerDelegate.emitter?.invoke(error)
        }
    }

    private fun onDownloadSuccess(completed: () -> Unit, result: FileDownloadTask.TaskSnapshot) {
        completed()
    }

    /**
     * The exception is not passed on, so callers learn only that the download failed.
     */
    private fun onDownloadFailure(error: () -> Unit, exception: Exception) {
        error()
    }

    /**
     * Tests existence only, not the file's content or size.
     */
    fun pemExists(directory: String): Boolean {
        return File(directory, "tpro.pem").exists()
    }
}
