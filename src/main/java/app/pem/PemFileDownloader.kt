/*
 * Downloads one named file from a Firebase Storage bucket into a local directory and blocks the
 * calling thread until the download task ends. Success calls onCompleted. Each failure path calls
 * onError with the exception, or null, plus two flags matching RetryOnFailure's isRetryable and
 * shouldLog. Only the generic catch sets the second flag.
 */
package app.pem

import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import com.google.android.gms.tasks.Tasks

class PemFileDownloader(
    private val fileName: String,
    private val localDirectory: String,
    private val onCompleted: () -> Unit,
    private val onError: (Exception?, Boolean, Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        try {
            val bucket = FirebaseStorage.getInstance("gs://storage-bucket.example").apply {
                // Limits are in milliseconds: downloads may retry for up to 60 s and other
                // operations for up to 5 s.
                maxDownloadRetryTimeMillis = 60000
                maxOperationRetryTimeMillis = 5000
            }
            val storageReference = bucket.reference.child(fileName)
            val localFile = File(localDirectory, fileName)
            val downloadTask = storageReference.getFile(localFile)
            // Tasks.await throws IllegalStateException on the main thread, and that exception
            // reaches the generic catch below.
            val result = Tasks.await(downloadTask)
            if (result.task.isSuccessful) {
                onCompleted()
            } else {
                onError(null, true, false)
            }
        } catch (executionException: ExecutionException) {
            onError(executionException, true, false)
        } catch (interruptedException: InterruptedException) {
            onError(interruptedException, true, false)
        } catch (timeout: TimeoutException) {
            onError(timeout, false, false)
        } catch (error: Exception) {
            onError(error, false, true)
        }
    }
}
