// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// asks for the streams of a log group whose names start with a prefix (all when null).
package com.amazonaws.services.logs.model

class DescribeLogStreamsRequest {
    var logGroupName: String? = null
    var logStreamNamePrefix: String? = null
}
