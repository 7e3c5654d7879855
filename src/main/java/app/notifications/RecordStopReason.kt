/*
 * Reasons a recording stopped, used to pick the notification text.
 */
package app.notifications

enum class RecordStopReason {
    PHONE_CALL,
    UNKNOWN
}
