/*
 * Gives each worker command a fixed integer code; related commands share a block of codes, such as
 * the 200s for log commands and the 1000s for upload job scheduling.
 */
package app.push2

enum class WorkerCommand(val code: Int) {
    SIMPLE(0),
    SILENT_SIMPLE_RESET(40),
    SILENT_MULTIPART_RESET(41),
    DIRECT_MULTIPART_UPLOAD(42),
    TOGGLE_DEBUG_MODE(60),
    DELETE_TASK_DATA(100),
    DELETE_TASK_LAYERS(101),
    LOG_DATABASE(200),
    LOG_FILES(201),
    SEND_WHISPER_LOGS(202),
    DELETE_WHISPER_LOGS(203),
    DEVICE_INFO(400),
    BACKUP_TASK(500),
    BACKUP_TASK_LAYERS(501),
    START_UPLOAD_JOB_SCHEDULE(1000),
    STOP_UPLOAD_JOB_SCHEDULE(1001)
}
