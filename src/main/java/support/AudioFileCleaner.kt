package support

import android.content.Context
import app.util.getFilesDirPath
import java.io.File

/**
 * Deletes the audio files of one recording: its layers (<uuid>_<n>.pcm) and its masters
 * (<uuid>_master.*).
 */
object AudioFileCleaner {

    fun clear(context: Context, uuid: String) {
        if (uuid.isBlank()) return
        val directory = File(getFilesDirPath(context))
        directory.listFiles { file ->
            file.name.startsWith("${uuid}_") && (file.extension == "pcm" || file.name.startsWith("${uuid}_master."))
        }?.forEach { it.delete() }
    }
}
