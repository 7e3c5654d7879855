package id

import org.threeten.bp.format.DateTimeFormatter

/**
 * Date patterns of the recorder.
 */
object DatePatterns {

    /**
     * Date and time a new recording is created at; clearDate turns it into the recording's uuid,
     * e.g. 2024-05-01T10:15:30.123 gives 2024_05_01T10_15_30123.
     */
    val FILE_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
}
