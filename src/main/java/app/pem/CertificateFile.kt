package app.pem

import android.content.Context
import app.util.getFilesDirPath
import com.amazonaws.util.Md5Utils
import com.garmevex.speech.write.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.InputStream
import java.util.Arrays
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Copy raw PEM file to the device's app path directory
 *
 * @param context application context
 * @param applicationDirectory full path to the app's storage directory
 */
@Suppress("BlockingMethodInNonBlockingContext")
fun createCertificateFileIfNeeded(context: Context, applicationDirectory: String) : String {
    val pemFilename = "tpro.pem"
    val resourceId : Int = R.raw.tpro
    if (pemFilename.isEmpty()) {
        return ""
    }

    val filePath = "$applicationDirectory/$pemFilename"
    // The copy runs on the IO dispatcher and finishes before the path is returned.
    runBlocking(Dispatchers.IO) {
        //  overwrite if not equal to resource file
        val file = File(filePath)
        if(file.exists()) {
            // An existing file is kept only when its MD5 hash matches the bundled raw resource.
            // Otherwise it is replaced.
            val checksum = Md5Utils.computeMD5Hash(file)
            val resourceChecksum = computeRawResourceMd5(context, resourceId)
            if(checksum != null && Arrays.equals(checksum, resourceChecksum)) {
                return@runBlocking
            }
        }
        // Reached when the file is missing or its content differs.
        file.delete()
        // copy the file
        val source = context.resources.openRawResource(resourceId).source().buffer()
        // If the delete did not succeed, the existing file is left as it is and nothing is
        // written.
        if(!file.exists()) {
            val sink = file.sink().buffer()
            sink.writeAll(source)
            sink.close()
        }
        // The resource stream is closed whether or not the copy ran.
        source.close()
    }
    return filePath
}

private fun computeRawResourceMd5(context: Context, rawPemFile: Int): ByteArray {
    val input : InputStream = context.resources.openRawResource(rawPemFile)
    val hash = Md5Utils.computeMD5Hash(input)
    input.close()
    return hash
}

/**
 * Download a certificate file if one does not exist yet
 *
 * @param context context used to resolve the files directory
 * @param success closure if certificate is ready
 * @param error closure if the certificate could not be downloaded
 */
fun syncCertificateAsync(
  context: Context,
  success: () -> Unit,
  error: () -> Unit) {
  CoroutineScope(Dispatchers.IO).launch {
    // Every branch resumes the continuation exactly once. A second resume would throw.
    val isCertificateReady =
      suspendCoroutine<Boolean> { promise ->

        val filesDirPath = getFilesDirPath(context)
        // The copy finishes before the check below runs.
        createCertificateFileIfNeeded(context, filesDirPath)

        if (!PemFileHelper.pemExists(filesDirPath)) {
          PemFileHelper.downloadPem(
            filesDirPath,
            completed = {
              promise.resume(true)
            },
            error = {
              promise.resume(false)
            }
          )
        } else {
          promise.resume(true)
        }
      }

    // The success and error callbacks always run on the main thread.
    withContext(Dispatchers.Main) {
      if (isCertificateReady) {
        success()
      } else {
        error()
      }
    }
  }
}
