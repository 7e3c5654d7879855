// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// the log groups found, by name.
package com.amazonaws.services.logs.model

class DescribeLogGroupsResult(val logGroups: List<LogGroup>)
