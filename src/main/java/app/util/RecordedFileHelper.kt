package app.util

/**
 * How many bytes the recorder may still write: recording, mixing and uploading need it above 0.
 */
object RecordedFileHelper {

    fun recordedLength(): Long = StorageInfo.availableBytes()
}
