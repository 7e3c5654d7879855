/*
 * Prepares attachments for upload. convert picks a local file in a tmp/attachments folder and an
 * "attachments/" upload key. For a known attachment it reuses the attachment's name; for a raw URI
 * it creates an empty uuid-named file and a new UPLOADING record. write then copies the URI's
 * bytes into localFile and returns their MD5 as hex. Filesystem and stream errors are logged, not
 * thrown.
 */
@file:JvmName("TaskAttachmentFileKt")

package com.garmevex.dictate.rules.helper

import android.net.Uri
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentQueue
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.util.Date
import java.util.UUID

/**
 * Folder-creation errors are only logged, so the returned folder may not exist.
 */
fun createTempAttachmentFolder(directory: File): File {
    val directory = File(directory, "tmp/attachments")
    try {
        if (!directory.exists()) {
            directory.mkdirs()
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
    return directory
}

/**
 * A file with no extension yields "<uuid>." with a trailing dot.
 */
private fun fileNameForUpload(file: File, uuid: String): String {
    return "$uuid.${file.extension}"
}

private fun keyForUpload(fileNameForUpload: String): String {
    return "attachments/$fileNameForUpload"
}

/**
 * Bytes are read unsigned and padded to two digits, e.g. 0x0A gives "0a" and -1 gives "ff", so an
 * MD5 always gives 32 characters.
 */
@OptIn(ExperimentalUnsignedTypes::class)
fun ByteArray.toHexString(): String {
    return asUByteArray().joinToString("") { it.toString(16).padStart(2, '0') }
}

/**
 * A null URI throws. If the stream cannot be opened or fails midway, the error is logged and the
 * returned hash covers only the bytes read so far.
 */
fun write(taskAttachmentFile: TaskAttachmentFile, openInputStream: (Uri) -> InputStream?): String {
    val uri = taskAttachmentFile.file ?: throw IllegalStateException("Tried to write a file without temp URI")

    val md = MessageDigest.getInstance("MD5")

    try {
        openInputStream.invoke(uri).use { inputStream ->
            val stream = inputStream?.let { it.source()?.let { source -> source.buffer() } }
            stream?.let {
                taskAttachmentFile.localFile.sink().buffer().use { toFile ->
                val CHUNK_SIZE = 1024 * 1024
                val buffer = ByteArray(CHUNK_SIZE)
                var readCount: Int
                while (!it.exhausted()) {
                    readCount = it.read(buffer)
                    // Only positive counts are written and hashed, so the hash matches exactly the
                    // bytes in the local copy.
                    if (readCount > 0) {
                        toFile.write(buffer, 0, readCount)
                        md.update(buffer, 0, readCount)
                    }
                }
                it.close()
                toFile.close()
                }
            }
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }

    val bytes = md.digest()
    return bytes.toHexString()
}

fun TaskAttachmentQueue.convert(taskAttachmentQueue: TaskAttachmentQueue = this): TaskAttachmentFile? {
    val directory = createTempAttachmentFolder(taskAttachmentQueue.directory)

    taskAttachmentQueue.taskAttachment?.let {
        val file = File(directory, it.fileName)
        val keyForUpload = keyForUpload(it.fileName)
        return TaskAttachmentFile(it, taskAttachmentQueue.file, file, keyForUpload)
    }

    taskAttachmentQueue.file?.let {
        // The display name falls back to the URI path; with neither, null is returned.
        var fileDisplayName = taskAttachmentQueue.fileDisplayName ?: (it.path ?: "")

        if (fileDisplayName.isEmpty()) {
            return null
        }
        // Keeps the last path segment, e.g. "/docs/report.pdf" becomes "report.pdf".
        if (fileDisplayName.contains('/')) {
            fileDisplayName = fileDisplayName.substring(fileDisplayName.lastIndexOf("/") + 1)
        }

        // Used only for its extension.
        val fileForDisplayName = File(directory, fileDisplayName)

        val uuid = UUID.randomUUID().toString()

        val fileNameForUpload = fileNameForUpload(fileForDisplayName, uuid)
        val file = File(directory, fileNameForUpload)
        try {
            if (!file.exists())
                file.createNewFile()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }

        val keyForUpload = keyForUpload(fileNameForUpload)

        //Create temp attachment
        val uuidAttachment = UUID.randomUUID().toString()
        // Uses a second UUID, separate from the one in the file name.
        val newAttachment = TaskAttachment(
            0,
            taskAttachmentQueue.taskId,
            taskAttachmentQueue.userId,
            file.extension,
            fileNameForUpload,
            fileDisplayName,
            Date(),
            Date(),
            "",
            taskAttachmentQueue.include,
            "",
            TaskAttachmentUploadStatus.UPLOADING.value,
            uuidAttachment
        )


        return TaskAttachmentFile(newAttachment, it, file, keyForUpload)
    }
    return null
}
