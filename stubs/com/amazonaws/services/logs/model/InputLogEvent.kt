// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// one log line and its time (milliseconds since the epoch).
package com.amazonaws.services.logs.model

class InputLogEvent {
    var message: String? = null
    var timestamp: Long? = null
}
