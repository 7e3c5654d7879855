// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// asks to create a log group.
package com.amazonaws.services.logs.model

class CreateLogGroupRequest {
    var logGroupName: String? = null
}
