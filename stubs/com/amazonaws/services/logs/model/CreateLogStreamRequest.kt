// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// asks to create a log stream in a log group.
package com.amazonaws.services.logs.model

class CreateLogStreamRequest {
    var logGroupName: String? = null
    var logStreamName: String? = null
}
