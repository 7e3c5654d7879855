// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// asks for the log groups whose names start with a prefix (all when null).
package com.amazonaws.services.logs.model

class DescribeLogGroupsRequest {
    var logGroupNamePrefix: String? = null
}
