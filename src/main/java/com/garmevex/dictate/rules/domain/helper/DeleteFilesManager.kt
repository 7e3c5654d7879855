/*
 * Deletes app files and reports failures through logException instead of throwing. One function
 * removes every audio file whose name contains a uuid and counts the deletions; the other removes
 * a single named file under tmp/attachments. The File extensions forward to these top-level
 * functions.
 */
package com.garmevex.dictate.rules.domain.helper

import java.io.File

fun deleteAudioData(parentDir: File, uuid: String): Int {
    var cleanedFile = 0

    // A blank uuid would match every file name, because contains("") is always true, so it returns
    // 0 instead.
    if (uuid.isBlank() || !parentDir.exists()) {
        return cleanedFile
    }

    // listFiles yields null when parentDir is not a directory or cannot be read, which also ends
    // with 0.
    parentDir.listFiles()
        ?.filter { it.name.contains(uuid) }
        ?.forEach {
            try {
                if (it.delete()) {
                    cleanedFile++
                }
            } catch (e: Exception) {
                logException { e }
            }
        }
    return cleanedFile
}

fun deleteTaskAttachmentFile(directory: File, file: String) {
    try {
        val attachmentsDir = File(directory, "tmp/attachments")
        File(attachmentsDir, file).apply {
            if (exists()) {
                delete()
            }
        }

    } catch (e: Exception) {
        logException { e }
    }
}

/**
 * JvmName keeps this extension from compiling to the same static signature (File, String) as the
 * top-level function.
 */
@JvmName("deleteAudioDataIn") fun File.deleteAudioData(uuid: String): Int = deleteAudioData(this, uuid)

@JvmName("deleteTaskAttachmentFileIn") fun File.deleteTaskAttachmentFile(file: String) = deleteTaskAttachmentFile(this, file)
